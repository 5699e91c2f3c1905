/*
 * Shows the local player's seat with two tilted hole cards and a turn countdown that, once half
 * the turn time has passed, vibrates (when enabled) and loops a tick-tock sound. The constructor
 * derives the countdown length from the room's turn timeout into a static field that the nested
 * AnimationTimer reads on each tick. startTimer runs the countdown only when the seat belongs to
 * the current user. removeTimer, unbindDrawables and stopSound end the sound, and the timer
 * reaches the view only through a weak reference.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;

import java.lang.ref.WeakReference;

public class MyPlayerView extends PlayerView { 
	
	private static final String TAG = "MyPlayerView";
	
	protected CardView card1Image;
	protected CardView card2Image;
	
	private AnimationTimer animationTimer;
	
	/**
	 * Static, so it is shared by every instance; the most recently constructed view sets the value
	 * that every running AnimationTimer compares against.
	 */
	private static int timeBarDuration = 0;

	
	//==========================
	// Override Methods
	//==========================
	
	public MyPlayerView(Context context, Room theRoom) {
		
		super(context, R.layout.my_player_view, theRoom);
			
		// Rooms on the normal timeout get the normal bar length; any other timeout gets the fast
		// length. The timer then ticks once per second.
		timeBarDuration = (int) (roomJoined.getTurnTimeout() == Room.NORMAL_TIMEOUT ? NORMAL_TIME_BAR_DURATION : FAST_TIME_BAR_DURATION);
		animationTimer = new AnimationTimer(this, timeBarDuration, 1000);
		card1Image = (CardView)findViewById(R.id.PlayerView_Card1Image);
		card2Image = (CardView)findViewById(R.id.PlayerView_Card2Image);
		// Cards are fanned ten degrees each way at 80% scale and stay hidden until setStatus shows
		// them.
		card1Image.rotateImage(-10, 0.8f, 0.8f);
		card2Image.rotateImage(10, 0.8f, 0.8f);
		card1Image.setVisibility(View.INVISIBLE);
		card2Image.setVisibility(View.INVISIBLE);
	}

	
	@Override
	public String getPlayingString(String playString, long betAmount) {
		
		if (Device.getInstance().getContext() == null) {
			return "";
		} else if (betAmount <= 0) {
			// No bet has to be done
			return Device.getInstance().getContext().getString(R.string.GamePlay_CheckOrBet);
		} else {
			// A bet has to be done
			return Device.getInstance().getContext()
					.getString(R.string.GamePlay_AmountToCall, PokerUtil.formatAmount(betAmount));
		}
	}

	
	@Override
	protected void setStatus(ZPlayer.Status status, long betAmount) {
				
		// The seat's player is read before status handling so the branch below can tell whether
		// this seat holds the current user or someone else.
		ZPlayer zPlayer = roomJoined.getPlayer(getSeat());
		
		// Null statuses become OTHER so that the superclass never receives null.
		if(status == null) {
			status = ZPlayer.Status.OTHER;
		}
		
		// Call the super setStatus.
		super.setStatus(status, betAmount);
		
		// An empty seat or the user's own seat keeps the cards fully opaque (255) and hides the
		// winner-card overlays; a seat held by another id hides the local card images.
		if((zPlayer == null) || (zPlayer.getId().equals(getUserId()))) {
			
			super.setCardsVisibility(255);
			winnerCard1.setVisibility(View.INVISIBLE);
			winnerCard2.setVisibility(View.INVISIBLE);
			
			if(status == ZPlayer.Status.FOLDED)
				setCardsVisibility(255);
		} else {	
				card1Image.setVisibility(View.INVISIBLE);
				card2Image.setVisibility(View.INVISIBLE);
			
		}
	}

	
	@Override
	public void startTimer() {
		
		super.startTimer();
		
		timeoutView.startTimer();

		ZPlayer zPlayer = roomJoined.getPlayer(getSeat());
		// The countdown sound and vibration run only when the seated player's id matches the
		// current user's.
		if (zPlayer.getId().equals(getUserId())) {			
			animationTimer.start();
		}
	
	}	

	
	@Override
	public void removeTimer(){
		super.removeTimer();
		animationTimer.stop();
	}

	
	public CardView[] getCardViews() {
		return new CardView[] {card1Image, card2Image};
	}

	
	@Override
	public void setCardsVisibility(int alpha) {

		super.setCardsVisibility(alpha);		
	}

	
	@Override
	public void unbindDrawables() {

		// The timer is stopped before unbinding so its sound does not outlive the view; nulling it
		// afterwards makes later stopSound calls do nothing.
		if (animationTimer != null) {
			animationTimer.stop();			
		}
		super.unbindDrawables();
		
		card1Image.unbindDrawables();
		card2Image.unbindDrawables();

		animationTimer = null;		
	}


	/**
	 * Silences the loop without cancelling the countdown, so a later tick in the second half of
	 * the turn can start it again.
	 */
	public void stopSound() {
		
		if (animationTimer != null) {
			animationTimer.stopSound();			
		}
	}
	
	

	//==========================
	// Animation Timer Class
	//==========================

	static class AnimationTimer extends CountDownTimer {
		
		/**
		 * Guards against restarting sound and vibration on every tick once they have begun; stop,
		 * stopSound and onFinish clear it.
		 */
		private boolean hasSoundStarted;
		private int streamID;
		
		/**
		 * Weak reference, so a pending countdown does not keep a discarded view alive.
		 */
		private WeakReference<MyPlayerView> mPlayerReference;
		
		
		
		// Constructors
		
		public AnimationTimer(MyPlayerView theView, long durationInMillis, long intervalInMillis) {		
			
			super(durationInMillis, intervalInMillis);
			
			mPlayerReference = new WeakReference<MyPlayerView>(theView);
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see android.os.CountDownTimer#onTick(long)
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			
			Log.i(TAG,  "checking if the 'tick tock' sound must be play. Remaining Animation time: " + millisUntilFinished);
			
			// Fires once past the halfway mark, e.g. with a 20000 ms bar at the first tick that
			// reports 10000 ms or less remaining; any exception here is printed and the tick is
			// skipped.
			if(millisUntilFinished <= timeBarDuration / 2 && !hasSoundStarted && null != mPlayerReference) {				
				try {
					// Start Vibrate.
					if (Settings.getInstance(mPlayerReference.get().getContext()).isVibrateEnabled() && !Device.getInstance().lockVibrate) {
						Vibrator v = (Vibrator) mPlayerReference.get().getContext().getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(500);
					}				
					
					// The returned stream id is kept so that stop, stopSound and onFinish can halt
					// this loop.
					streamID = SoundManager.play(mPlayerReference.get().getContext(), R.raw.tick_tock_loop, 2);
					
					hasSoundStarted = true;
							
				} catch (Exception e){e.printStackTrace();}
			}			
		}

		
		public void stop() {

			Log.i(TAG,  "the animation has been stopped.");
			// cancel prevents further onTick and onFinish calls, so the sound must be stopped here
			// directly.
			cancel();
			
			SoundManager.stop(streamID);
			hasSoundStarted = false;
		}		
		
		
		public void stopSound() {

			SoundManager.stop(streamID);
			hasSoundStarted = false;
		}
		

		/*
		 * (non-Javadoc)
		 * @see android.os.CountDownTimer#onFinish()
		 */
		@Override
		public void onFinish() {
			
			Log.i(TAG,  "animation timer has finish.");
			
			SoundManager.stop(streamID);
			hasSoundStarted = false;
		}
	}	
}
