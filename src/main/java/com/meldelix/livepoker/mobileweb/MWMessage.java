/*
 * Turns one or more command maps into a single request URL on the configured server, then sends it
 * and fans the JSON reply out per command through MWNotifications. The constructor checks each
 * map, joins the command names with commas under cmd, and appends every other key once. send()
 * reports through listener callbacks. sendSynchronously() blocks, posts the same notifications and
 * also returns the raw reply. Each command's result is the sub-object of the reply named after
 * that command.
 */
package com.meldelix.livepoker.mobileweb;

import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MWMessage {

  public class MWMessageException extends Exception {
    
    private static final long serialVersionUID = 5630743464141378901L;

    public MWMessageException( Throwable throwable) {
      super(throwable);
    }
    
  }
  
  private static final String TAG = "MWMessage";
  private HTTPRequestForJSON request;
  /**
   * Command names in the order their maps were accepted. Both notification paths walk this list.
   */
  private List<String> commandNames;
  
  /**
   * Invalid maps, such as null ones or ones without cmd, are skipped with a warning instead of
   * failing the whole message. Example: {cmd:A, php:ep.php, t:x} and {cmd:B, php:ep.php, t:y} give
   * base/ep.php?v=1.5&cmd=A,B&t=x, because t is taken from the first map only.
   */
  public MWMessage(Map<String, String> commandOne, Map<String, String>... commands) {
    // pull everything into a list
    List<Map<String, String>> commandsList = new ArrayList<Map<String, String>>();
    if (commandOne == null) {
      Log.w(TAG, "Attempting to initialize a message with null parameters");
    } else {
      commandsList.add(commandOne);
    }
    for (Map<String, String> eachCommand : commands) {
      commandsList.add(eachCommand);
    }
    
    StringBuilder commandExt = new StringBuilder("&cmd=");
    StringBuilder variableExt = new StringBuilder();
    
    List<String> commandNames = new ArrayList<String>();
    Set<String> commandsAdded = new HashSet<String>(commandsList.size());
    String basePHP = null;
    
    // process all the commands
    for (Map<String, String> command : commandsList) {
      if (command == null) {
        Log.w(TAG, "Attempting to initialize a message with null parameters");
        continue;
      }
      if (!command.containsKey("cmd")) {
        Log.w(TAG, "Attempting to initialize a message with missing command field: " + command);
        continue;
      }
      if (command.keySet().size() != command.values().size()) {
        Log.w(TAG, "Attempting to initialize a message with different sizes for keys and values: " + command);
        continue;
      }
      
      // process command
      commandNames.add(command.get("cmd"));
      
      // get php
      String tempPHP = command.get("php");
      // Differing php values only trigger a warning. The php of the last accepted map is the one
      // used in the path.
      if (basePHP != null && !basePHP.equals(tempPHP)) {
        Log.w(TAG, "php values from chained commands DO NOT MATCH " + "(" + basePHP + " and " + tempPHP + ")" +
        		"!  This is a BAD thing, you're chaining commands together that use different PHP hits!  Fix it!");
      }
      basePHP = tempPHP;
      
      // process variables
      for (String key : command.keySet()) {
        if (key.equals("cmd") || key.equals("php")) {
          continue;
        }
        // A key already added by an earlier map is skipped, so the first map's value wins for
        // shared keys such as access_token.
        if (commandsAdded.contains(key)) {
        	continue;
        }
        String val = command.get(key);
        // Null keys or values are left out rather than encoded as text.
        if (key == null || val == null) {
          continue;
        }
        
        variableExt.append("&"+URLEncoder.encode(key) + "=" + URLEncoder.encode(val));
        commandsAdded.add(key);
      }
    }

    // join the command names with commas
    boolean first = true;
    for (String commandName : commandNames) {
      if (!first) {
        commandExt.append(",");
      }
      commandExt.append(commandName);
      first = false;
    }
    
    this.commandNames = commandNames;
    
    String urlExtension = commandExt.toString() + variableExt.toString();
    // If no command was accepted, the constructor returns before a request is created.
    if (urlExtension == null || urlExtension.length() == 0 || this.commandNames.size() == 0) {
      Log.e(TAG, "Cannot send message with no commands. Exiting.\n");
      return;
    }
    String requestPath = String.format("%s/%s?v=%s%s", BuildSettings.SERVER.getServerBaseURL(), 
                                       basePHP, "1.5", urlExtension);
    // the variables carry the access token, so only the commands are logged
    Log.i(TAG, String.format("%s/%s?v=%s%s", BuildSettings.SERVER.getServerBaseURL(),
                             basePHP, "1.5", commandExt.toString()));
    
    this.request = new HTTPRequestForJSON(requestPath, null, true);
  }
  
  public void send() {
    request.send(new HTTPRequestForJSON.HTTPRequestForJSONListener() {

      @Override
      public void onSuccess(HTTPRequestForJSON request, JSONObject result) {
        postSuccessNotifications(result);
      }
      
      @Override
      public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
        postFailureNotifications(exception);
      }
      
    });
  }
  
  /**
   * On failure, every command's observers are notified before the wrapped exception is thrown, so
   * both observers and the caller see it.
   */
  public JSONObject sendSynchronously() throws MWMessageException  {
    
      JSONObject result;
      try {
        result = request.sendSynchronously();
      } catch (HTTPRequestForJSON.JSONRequestException e) {
        postFailureNotifications(e);
        throw new MWMessageException(e);
      }
      postSuccessNotifications(result);
      return result;
  }
 
  private void postSuccessNotifications(JSONObject result) {
    for (String commandName : commandNames) {
      // optJSONObject returns null when the reply has no object for this command, so observers can
      // receive null attributes.
      JSONObject attributes = result.optJSONObject(commandName);
      MWNotifications.getInstance().dispatchCommandSuccess(this, commandName, attributes);
    }
  }
  
  private void postFailureNotifications(Exception e) {
    for (String commandName : commandNames) {
      MWNotifications.getInstance().dispatchCommandFailure(this, commandName, e);
    }
  }
}
