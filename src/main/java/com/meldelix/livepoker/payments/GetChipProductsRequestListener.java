package com.meldelix.livepoker.payments;

import com.meldelix.livepoker.presentation.customviews.BuyChipsPopupView;

import java.util.ArrayList;

//=============================================================================
// FILE: GetChipProductsRequestListener.java
// TYPE: interface
// Purpose: This is a public interface in order to let the purchaseController
//          know when a GetChipProductsRequest has finished
//=============================================================================
public interface GetChipProductsRequestListener {
    //========================================================================
    // METHOD: notifyGetChipProductsRequestFinished
    // Purpose: notifies the controller that a GetChipProductsRequest object
    //          has recieved chip products from the server
    //========================================================================
    public void notifyGetChipProductsRequestFinished(ArrayList<ChipPackage> packageArray);
    
    //========================================================================
    // METHOD: notifyGetChipProductsRequestFinished
    // Purpose: notifies the controller that the chip products call failed.
    //========================================================================
    public void notifyGetChipProductsRequestFinished(String errorMessage, BuyChipsPopupView.PopupMessage error);
}
