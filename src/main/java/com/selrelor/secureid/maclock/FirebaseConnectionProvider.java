/*
 * Sends lock, unlock, query, connect and unlink commands to a paired Mac through the Firebase
 * Realtime Database, and turns what the Mac writes back into connection and command events for a
 * ConnectionEventListener. On the way out, sendCommand builds a property map and adds a custom or
 * fetched location. sendCommandInternal then arms a 15-second timeout for lock, unlock and query,
 * makes sure auth exists, writes the map under the Mac's lockunlock node and reports through
 * onCommandSent. On the way in, dataListener reads this client's clientUpdate node, and
 * onCommandReceived cancels the matching timeout. lastSentCommand and timeoutHandler are shared by
 * both paths. initializeProvider registers the receiver that deInitProvider unregisters, so it
 * must run first.
 */
package com.selrelor.secureid.maclock;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.DateTimeUtils;
import com.selrelor.andorid.util.NetworkUtils;
import com.selrelor.app.AppExtraKeys;
import com.selrelor.app.AppExtraKeys.ConnectionState;
import com.selrelor.app.MacInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.diagnostics.DiagnosticsReporter;
import com.selrelor.secureid.maclock.maclist.MacInfoStorage;
import com.selrelor.secureid.util.LocationFetcher;

import java.util.HashMap;

public class FirebaseConnectionProvider {
	private static final String LOG_TAG = "mlt:" + FirebaseConnectionProvider.class.getSimpleName();

	/**
	 * The node this client listens on is clientServiceUuid/clientUpdate under the database root,
	 * built once in the constructor.
	 */
	private DatabaseReference clientUpdateReference;
	private Application application;
	/**
	 * Holds the identifier of the Mac last passed to connect or sendCommand, and is sent with
	 * provider-level state changes that carry no Mac of their own.
	 */
	private String currentMacId;
	private String clientServiceUuid;
	private String clientName;
	private ConnectionEventListener connectionEventListener;

	/**
	 * Set to the command after a successful lock, unlock or query write. It is cleared on other
	 * successful writes, on connect or unlink, and on a clear. A "not within valid distance" reply
	 * counts as a rejection only while this holds lock or unlock.
	 */
	private String lastSentCommand = "";
	/**
	 * Starts null and is replaced by a new handler on each lock, unlock or query send, so only the
	 * latest armed command is tracked.
	 */
	private CommandHandler timeoutHandler;

	/**
	 * Each connectivity broadcast becomes a provider state of CONNECTED or NOT_CONNECTED.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			handleConnectionChanged(NetworkUtils.isConnected(context));
		}
	};
	/**
	 * The same listener serves both the live subscription and the one-shot re-fetch. Snapshots
	 * that are null, not a map, empty, or missing MessageType or mac_identifier are only logged,
	 * and no listener event is raised.
	 */
	private ValueEventListener dataListener = new ValueEventListener() {
		@Override
		public final void onDataChange(DataSnapshot dataSnapshot) {
			Logger.d(LOG_TAG, "onDataChange dataSnapshot: " + dataSnapshot.toString());

			Object valueToParse = dataSnapshot.getValue();
			if (valueToParse == null) {
				Logger.e(LOG_TAG, "received event with null data");
				return;
			}

			if(valueToParse instanceof HashMap){
				HashMap<String, Object> receivedData = (HashMap<String, Object>) valueToParse;
				if(!receivedData.isEmpty()) {
					if (receivedData.containsKey("MessageType")) {
						if (receivedData.containsKey("mac_identifier")) {
							String macIdentifier = (String) receivedData.get("mac_identifier");
							String messageType = (String) receivedData.get("MessageType");
							String macName = (String) receivedData.get("mac_name");
							switch (messageType) {
								case "FirebaseConnection":
									if (receivedData.containsKey("Connected")) {
										boolean isConnected = (boolean) receivedData.get("Connected");
										Logger.d(LOG_TAG, "onDataChange isConnected: " + isConnected + " FirebaseConnection");
										// Connected maps straight to CONNECTED or DISCONNECTED for
										// this message type.
										onConnectionStateChanged(isConnected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED, macIdentifier);
									}
									else {
										Logger.e(LOG_TAG, "received event message type: FirebaseConnection but no value for the key: Connected");
										onCommandReceived("command_unknown", macIdentifier, macName);
									}
									break;


								case "Connection":
									if (receivedData.containsKey("Connected")) {
										boolean isConnected = (boolean) receivedData.get("Connected");
										Logger.d(LOG_TAG, "onDataChange isConnected: " + isConnected);
										// For a Connection message, false means the Mac dropped
										// this client, so it is reported as the command_unlinked
										// command rather than as a state change.
										if(isConnected) {
											onConnectionStateChanged(ConnectionState.CONNECTED, macIdentifier);
										} else {
											onCommandReceived("command_unlinked", macIdentifier, macName);
										}
									} else {
										Logger.e(LOG_TAG, "received event message type: Connection but no value for the key: Connected");
										onCommandReceived("command_unknown", macIdentifier, macName);
									}
									break;

								case "Terminated":
									Logger.d(LOG_TAG, "received event message type: Terminated");
									onConnectionStateChanged(ConnectionState.DISCONNECTED, macIdentifier);
									break;

								case "Command":
									if (receivedData.containsKey("lock")) {
										boolean isLocked = (boolean) receivedData.get("lock");
										Logger.d(LOG_TAG, "onDataChange isLocked: " + isLocked);
										// Any Command reply shows the Mac is reachable, so
										// CONNECTED is reported before the lock value is handled.
										onConnectionStateChanged(ConnectionState.CONNECTED, macIdentifier);

										// When the key is missing it defaults to true, so the
										// reply is handled as a normal lock state.
										boolean inValidDistance = true;
										if (receivedData.containsKey("isWithInValidDistance")) {
											inValidDistance = (boolean) receivedData.get("isWithInValidDistance");
										}

										// A distance rejection applies only when the last write
										// was lock or unlock; a query reply is passed through as a
										// state. It cancels whatever timeout is armed (the null
										// argument ignores the command), reports
										// command_not_in_valid_distance, and reports the refused
										// command as failed with -222. That command is named from
										// the opposite state: lock true passes "command_unlocked".
										if(!inValidDistance && isCommandForProximityLockUnlock(lastSentCommand)) {
											cancelTimeOutHandler(null);
											onCommandReceived("command_not_in_valid_distance", macIdentifier, macName);
											onCommandSent(BleConnectionProvider.getParentCommandForReceivedCommand(isLocked ? "command_unlocked" : "command_locked"), false, -222, macIdentifier);
										}
										else {
											onCommandReceived(isLocked ? "command_locked" : "command_unlocked", macIdentifier, macName);
										}
									}
									else {
										Logger.e(LOG_TAG, "received event message type: Command but no value for the key: mac_lock_small_black");
										onCommandReceived("command_unknown", macIdentifier, macName);
									}

									break;

								case "ProximityUnlock":
									Logger.d(LOG_TAG, "proximity unlock is the command");
									onCommandReceived("proximity_unlock", macIdentifier, macName);
									break;
								default:
									onCommandReceived("command_unknown", macIdentifier, macName);
									Logger.e(LOG_TAG, "received event unknown message type: " + messageType);
									break;
							}
						} else {
							Logger.e(LOG_TAG, "received event with no mac identifier: " + receivedData.toString());
						}
					}
					else {
						Logger.e(LOG_TAG, "received event with no message type data: " + receivedData.toString());
					}

				}
				else {
					Logger.e(LOG_TAG, "received event with empty data");
				}
			}
			else {
				Logger.e(LOG_TAG, "received event but data is not hash map,  type is: " + valueToParse.getClass().getSimpleName());
			}

		}

		// Only logs the error; listeners receive nothing.
		@Override
		public final void onCancelled(DatabaseError databaseError) {
			databaseError.toException().printStackTrace();
			Logger.e(LOG_TAG, "onCancelled" + " databaseError getMessage: " + databaseError.getMessage());
			Logger.e(LOG_TAG, "onCancelled" + " databaseError getCode: " + databaseError.getCode());
			Logger.e(LOG_TAG, "onCancelled" + " databaseError toString: " + databaseError.toString());
			Logger.e(LOG_TAG, "onCancelled" + " databaseError getDetails: " + databaseError.getDetails());
		}
	};

	/**
	 * Only builds the reference. The listener and the connectivity receiver are attached later in
	 * initializeProvider.
	 */
	FirebaseConnectionProvider(String clientServiceUuid, Application application, String clientName) {
		this.clientServiceUuid = clientServiceUuid;
		this.application = application;
		this.clientName = clientName;
		FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
		DatabaseReference databaseReference = firebaseDatabase.getReference();
		clientUpdateReference = databaseReference.child(clientServiceUuid).child("clientUpdate");
	}

	private void handleConnectionChanged(boolean isConnected) {
		Logger.d(LOG_TAG, "handleInternetConnectionChanged isConnected: " + isConnected);
		onConnectionProviderStateChanged(isConnected ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED);
	}

	public void initializeProvider() {
		Logger.d(LOG_TAG, "initializeProvider");

		// Reports the current network state at once, before any broadcast arrives.
		handleConnectionChanged(NetworkUtils.isConnected(application));

		application.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		attachDataListener();
	}

	/**
	 * Removing before adding keeps repeated calls from initializeProvider, connect and every
	 * authenticated send from stacking copies that would deliver each update several times.
	 */
	private void attachDataListener() {
		if (clientUpdateReference != null) {
			clientUpdateReference.removeEventListener(dataListener);
			clientUpdateReference.addValueEventListener(dataListener);
		}
	}

	public void connect(MacInfo macInfo) {
		Logger.d(LOG_TAG, "connect for macName: " + macInfo.getMacName());
		// Nothing is written until auth exists. On auth failure command_connect is reported as
		// failed with -333.
		FirebaseAuthManager.getInstance().initializeAuth(new FirebaseAuthManager.AuthCallback() {
			@Override
			public final void onAuthSuccess(String uid) {
				Logger.d(LOG_TAG, "onAuthSuccess userID: " + uid);
				attachDataListener();
				currentMacId = macInfo.getMacIdentifier();
				sendCommand("command_connect", macInfo);
			}

			@Override
			public final void onAuthFailed(Exception e) {
				Logger.e(LOG_TAG, "onAuthFailed e: " + e);
				onCommandSent("command_connect", false, -333, macInfo.getMacIdentifier());
			}
		});
	}

	public void disconnect(MacInfo macInfo) {
		Logger.d(LOG_TAG, "disconnect");
		sendCommand("command_unlink", macInfo);
	}

	/**
	 * Returns false for a null macInfo, or for a clear or empty command when the Mac identifier is
	 * empty. True means only that the work was dispatched; the write result arrives later through
	 * onCommandSent.
	 */
	public boolean sendCommand(String command, MacInfo macInfo) {
		if (macInfo == null) {
			return false;
		}

		currentMacId = macInfo.getMacIdentifier();
		Logger.d(LOG_TAG, "sendCommand command: " + command + " for macNmae: " + macInfo.getMacName());

		MacLockManager macLockManager = MacLockManager.getInstance();

		String macIdentifier = macInfo.getMacIdentifier();
		// The reference is null when the identifier is empty. Otherwise the path is
		// macIdentifier/lockunlock/ followed by this device's advertising UUID.
		final DatabaseReference mWriteDatabaseReference = TextUtils.isEmpty(macIdentifier) ? null
				: FirebaseDatabase.getInstance().getReference().child(macIdentifier)
				.child("lockunlock")
				.child(macLockManager.getUUIDForAdvertising(macLockManager.application));

		// An empty command or command_clear_data goes to the else branch, which deletes the node
		// instead of writing it.
		if(!TextUtils.isEmpty(command) && !TextUtils.equals(command, "command_clear_data")) {
			final HashMap<String, Object> properties = new HashMap<>();
			// There is no default case, so any other non-empty command is written with only the
			// location keys, if any.
			switch (command) {
				case "command_lock":
				case "command_unlock":
					properties.put("MessageType", "Command");
					// lock is true for command_lock and false for command_unlock.
					properties.put("lock", TextUtils.equals(command, "command_lock"));
					properties.put("TimeStamp", DateTimeUtils.getCurrentTimeString());
					properties.put("RandomValue", macInfo.getMacRandomValue());
					break;

				case "command_query":
					properties.put("MessageType", "Command");
					properties.put("TimeStamp", DateTimeUtils.getCurrentTimeString());
					properties.put("RandomValue", macInfo.getMacRandomValue());
					// A query sends no lock key, only islockStateRequest, so the Mac can tell it
					// apart from a lock change.
					properties.put("islockStateRequest", true);
					break;

				case "command_connect":
				case "command_unlink":
					// Clearing this means a later distance rejection is not tied to a lock or
					// unlock sent before the connect or unlink.
					lastSentCommand = "";

					properties.put("MessageType", "Connection");
					properties.put("ClientName", clientName);
					properties.put("Connect", TextUtils.equals(command, "command_connect"));
					properties.put("RandomValue", macInfo.getMacRandomValue());
					properties.put("client_service_uuid", clientServiceUuid);
					properties.put("TimeStamp", DateTimeUtils.getCurrentTimeString());
					properties.put("devicetype", "Android");

					break;
			}
			Logger.d(LOG_TAG, "shouldUseCustomLocation: " + MacLockManager.getInstance().shouldUseCustomLocation());
			// With a custom location the write starts at once. Coordinates are added only when
			// both strings are non-empty, and Double.parseDouble throws NumberFormatException on
			// text that is not numeric.
			if(MacLockManager.getInstance().shouldUseCustomLocation()) {
				Logger.d(LOG_TAG, "custom location latitude: " + MacLockManager.getInstance().getCustomLatitude());
				Logger.d(LOG_TAG, "Custom location longitude: " + MacLockManager.getInstance().getCustomLongitude());
				if(!TextUtils.isEmpty(MacLockManager.getInstance().getCustomLatitude()) &&
						!TextUtils.isEmpty(MacLockManager.getInstance().getCustomLongitude())) {
					properties.put("latitude", Double.parseDouble(MacLockManager.getInstance().getCustomLatitude()));
					properties.put("longitude", Double.parseDouble(MacLockManager.getInstance().getCustomLongitude()));
					Logger.d(LOG_TAG, "properties: " + properties.toString());
				}
				sendCommandInternal(command, properties, mWriteDatabaseReference, macInfo);
			}
			else {
				// Otherwise the write waits for the asynchronous location result. A null location
				// still sends the command, just without coordinates.
				LocationFetcher locationFetcher = new LocationFetcher(application, new LocationFetcher.LocationResultCallback() {
					@Override
					public final void onResult(Location location) {
						Logger.d(LOG_TAG, "location in FireBaseConnecion provider: " + location);
						if (location != null) {
							properties.put("longitude", location.getLongitude());
							properties.put("latitude", location.getLatitude());
							Logger.d(LOG_TAG, "properties: " + properties.toString());
						}
						sendCommandInternal(command, properties, mWriteDatabaseReference, macInfo);
					}
				});
				locationFetcher.init(true, false, -1);
			}
			return true;
		}
		else {
			// Deleting the node clears the last command written for this client, and its success
			// is only logged.
			lastSentCommand = "";
			if(mWriteDatabaseReference != null) {
				mWriteDatabaseReference.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public final void onSuccess(Void aVoid) {
						Logger.d(LOG_TAG, "mWriteDatabaseReference remove onSuccess");
					}
				});
				return true;
			}
		}
		return false;
	}

	private void sendCommandInternal(final String command, final HashMap<String, Object> properties, final DatabaseReference mWriteDatabaseReference, final MacInfo macInfo) {
		Logger.d(LOG_TAG, "sendCommandInternal command: " + command);

		// The timeout is armed before auth, so the 15-second window includes sign-in time.
		final boolean lockOrQuery = TextUtils.equals(command, "command_lock")
				|| TextUtils.equals(command, "command_unlock")
				|| TextUtils.equals(command, "command_query");

		if (lockOrQuery) {
			setUpTimeoutHandlerForCommand(command, macInfo);
		}
		FirebaseAuthManager.getInstance().initializeAuth(new FirebaseAuthManager.AuthCallback() {
			@Override
			public final void onAuthSuccess(String uid) {
				Logger.d(LOG_TAG, "sendCommandInternal onAuthSuccess command: " + command);
				// Called after every successful auth, which reattaches the listener in case this
				// send is the first authenticated action.
				attachDataListener();
				HashMap<String, Object> elkAnalyticsMap = new HashMap<>();
				elkAnalyticsMap.put("paired_device_name", macInfo.getMacName());
				elkAnalyticsMap.put("event", "SEND");

				elkAnalyticsMap.put("command", MacLockManager.getInstance().mapCommandToAction(command));
				elkAnalyticsMap.put("medium", "NETWORK");
				Logger.d(LOG_TAG, "properties : "+properties.toString());
				// setValue replaces the whole node, so keys from an earlier command, such as lock
				// or islockStateRequest, do not linger.
				mWriteDatabaseReference.setValue(properties).addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public final void onSuccess(Void aVoid) {
						Logger.d(LOG_TAG, "sendCommand mWriteDatabaseReference onSuccess command: " + command);
						// Success reports error 0. A failure reports -1 and disarms this command's
						// timeout so it does not also report a timeout.
						lastSentCommand = lockOrQuery ? command : "";
						onCommandSent(command, true, 0, macInfo.getMacIdentifier());
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public final void onFailure(Exception e) {
						e.printStackTrace();
						Logger.e(LOG_TAG, "sendCommand mWriteDatabaseReference onFailure: " + e.getMessage());
						onCommandSent(command, false, -1, macInfo.getMacIdentifier());
						cancelTimeOutHandler(command);
					}
				});

				// The analytics event is sent as soon as the write is queued, whatever its
				// outcome.
				AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), elkAnalyticsMap,
						DiagnosticsReporter.SendMode.DEBUG_MODE);
			}

			@Override
			public final void onAuthFailed(Exception e) {
				Logger.e(LOG_TAG, "sendCommandInternal onAuthFailed e: " + (e == null ? "null" : e.getMessage()));
				// The auth failure path mirrors a write failure: it reports -1 and cancels the
				// timeout.
				onCommandSent(command, false, -1, macInfo.getMacIdentifier());
				cancelTimeOutHandler(command);
			}
		});
	}

	/**
	 * Cancels when the command is null or empty (any command), when it equals the armed command,
	 * or when it is lock or unlock while a query is armed. For example, with command_query armed,
	 * a reply that maps to command_unlock cancels it, since a lock state also answers the query.
	 * The null check runs first, so isCommandOverridingQuery never sees a null handler here.
	 */
	public void cancelTimeOutHandler(String command) {
		Logger.d(LOG_TAG, "cancelTimeOutHandler command - " + command);
		if (timeoutHandler != null && (TextUtils.isEmpty(command) || TextUtils.equals(command, timeoutHandler.getCommand()) || isCommandOverridingQuery(command))) {
			Logger.d(LOG_TAG, "cancelling TimeOutHandler for command: " + (isCommandOverridingQuery(command) ? "command_query" : command));
			// Drops the pending runnable but keeps the handler in the field, so getCommand still
			// returns the old command.
			timeoutHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Requires timeoutHandler to be non-null; both callers check it first.
	 */
	private boolean isCommandOverridingQuery(String command) {
		return TextUtils.equals(timeoutHandler.getCommand(), "command_query") && (TextUtils.equals(command, "command_lock") || TextUtils.equals(command, "command_unlock"));
	}

	private boolean isCommandForProximityLockUnlock(String command) {
		return TextUtils.equals(command, "command_lock") || TextUtils.equals(command, "command_unlock");
	}

	/**
	 * Cancels any matching earlier timeout before the field is replaced. The runnable fires only
	 * if the field still holds a handler for this same command, so a stale runnable from a
	 * replaced handler with a different command stays silent.
	 */
	public void setUpTimeoutHandlerForCommand(final String command, final MacInfo macInfo) {
		Logger.d(LOG_TAG, "setUpTimeoutHandlerForCommand command - " + command);
		cancelTimeOutHandler(command);
		timeoutHandler = new CommandHandler(command);
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (timeoutHandler != null && TextUtils.equals(command, timeoutHandler.getCommand())) {
					Logger.d(LOG_TAG, "on command timeout command - " + command);
					// A timeout reports the command as failed with -111 and logs a TIME_OUT
					// analytics event.
					onCommandSent(command, false, -111, macInfo.getMacIdentifier());

					HashMap<String, Object> elkAnalyticsMap = new HashMap<>();
					elkAnalyticsMap.put("paired_device_name", macInfo.getMacName());
					elkAnalyticsMap.put("event", "TIME_OUT");
					elkAnalyticsMap.put("command", MacLockManager.getInstance().mapCommandToAction(command));
					elkAnalyticsMap.put("medium", "NETWORK");
					AppController.getInstance().sendLogsForElk(macInfo.getMacIdentifier(), elkAnalyticsMap,
							DiagnosticsReporter.SendMode.DEBUG_MODE);
				}
			}
		}, 15000L);
	}

	/**
	 * connectedProviderName is only logged; the query goes through the normal send path.
	 */
	public void queryCommand(MacInfo connectedMacInfo, String connectedProviderName) {
		Logger.d(LOG_TAG, "queryCommand macInfo: " + connectedMacInfo + " ,provider: " + connectedProviderName);
		sendCommand("command_query", connectedMacInfo);
	}

	public void onCommandSent(String command, boolean success, int error, String macIdentifier) {
		Logger.d(LOG_TAG, "onCommandSent command: " + command + " isSent: " + success + " errorCode: " + error + " for macId:  "+macIdentifier);
		if (connectionEventListener != null) {
			connectionEventListener.onCommandSent(getConnectionProviderName(), command, success, error, macIdentifier);
		}
	}

	public void onCommandReceived(String command, String macIdentifier, String macName) {
		Logger.d(LOG_TAG, "onCommandReceived command: " + command + " for macIdetifier: " + macIdentifier);

		// Maps the received state to the command that produces it and cancels that timeout, so a
		// reply that arrives in time stops the -111 report.
		cancelTimeOutHandler(BleConnectionProvider.getParentCommandForReceivedCommand(command));

		if (connectionEventListener != null) {
			new MacInfoStorage();
			MacInfoStorage.getMacInfoObject(macIdentifier, application);
			connectionEventListener.onCommandReceived(getConnectionProviderName(), command, macIdentifier, macName);
		}
	}

	public void unlink(MacInfo macInfo) {
		Logger.d(LOG_TAG, "unlink");
		disconnect(macInfo);
	}

	/**
	 * Tags every event sent to the listener, so it can tell Firebase events from those of other
	 * providers.
	 */
	public String getConnectionProviderName() {
		return "firebase";
	}

	/**
	 * Availability depends only on network connectivity; macIdentifier is not used.
	 */
	public boolean isProviderAvailable(String macIdentifier) {
		boolean connected = NetworkUtils.isConnected(application);
		Logger.d(LOG_TAG, "isProviderAvailable - " + connected);
		return connected;
	}

	public void onConnectionProviderStateChanged(ConnectionState state) {
		Logger.d(LOG_TAG, "onConnectionProviderStateChanged state: " + state);
		if (connectionEventListener != null) {
			connectionEventListener.onConnectionProviderStateChanged(getConnectionProviderName(), state, currentMacId);
		}
	}

	/**
	 * Reads the current clientUpdate content once through the same listener, so it is dispatched
	 * exactly like a live update.
	 */
	public void reFetchDeviceConnectionStatus() {
		Logger.d(LOG_TAG, "reFetchDeviceConnectionStatus");
		if (clientUpdateReference != null) {
			clientUpdateReference.addListenerForSingleValueEvent(dataListener);
		}
	}

	public void onConnectionStateChanged(ConnectionState state, String macIdentifier) {
		Logger.d(LOG_TAG, "onConnectionStateChanged state: " + state + ",for macId: " + macIdentifier);
		if (connectionEventListener != null) {
			connectionEventListener.onConnectionStateChanged(getConnectionProviderName(), state, macIdentifier);
		}
	}

	/**
	 * Reflects network connectivity only, the same for every Mac.
	 */
	public AppExtraKeys.ConnectionState getConnectionState(String macIdentifier) {
		if(isProviderAvailable("")) {
			return AppExtraKeys.ConnectionState.CONNECTED;
		}
		return AppExtraKeys.ConnectionState.NOT_CONNECTED;
	}

	public boolean canSupportMultipleMacConnection() {
		return true;
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver was never registered, so
	 * initializeProvider must have run.
	 */
	public void deInitProvider() {
		Logger.d(LOG_TAG, "deInitProvider");
		application.unregisterReceiver(connectivityReceiver);

		if(clientUpdateReference != null) {
			clientUpdateReference.removeEventListener(dataListener);
		}
	}

	public void setConnectionEventListener(ConnectionEventListener connectionEventListener) {
		this.connectionEventListener = connectionEventListener;
	}

	/**
	 * Deletes this client's clientUpdate node; success is only logged.
	 */
	public void removeDataAtClientUpdateReference() {
		if(clientUpdateReference != null) {
			clientUpdateReference.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public final void onSuccess(Void aVoid) {
					Logger.d(LOG_TAG, "mClientUpdateReference removeValue onSuccess");
				}
			});
		}
	}

	/**
	 * Always returns an empty string.
	 */
	public String getCurrentConnectedMacId() {
		return "";
	}
}
