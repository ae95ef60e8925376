package com.solvirel.gudatvdroidtabapp.util;

import com.solvirel.gudatvdroidtabapp.ChannelListingScreenActivity;
import com.solvirel.gudatvdroidtabapp.dto.ChannelDTO;
import com.solvirel.gudatvdroidtabapp.dto.UserSession;

import java.util.ArrayList;

/**
 * This singular class keeps the references to global settings and properties
 * used in the project.
 * 
 */

public final class GlobalSettings {

	private static int screenLevel;

	public final static int SPLASH_SCREEN = 1;
	public final static int LOGIN_SCREEN = 2;
	public final static int CHANNELS_LISTING_SCREEN = 3;
	public final static int DVR_LISTING_SCREEN = 4;
	public final static int VIDEO_PLAYER_SCREEN = 5;

	private static int selectedChannel;
	private static int selectedDVRItem;

	private static String errMessage = "";

	private static Thread userKeepAliveThread = null;

	private static boolean isPlayingDVR = false;

	private static boolean exitingApp = false;

	private static String deviceUDID = "";

	private static boolean isPlayingFavorites = false;

	private static UserSession user = null;
	
	private static ArrayList<ChannelDTO> arrayActiveChannelsList = null;
	
	private static boolean isChannelListingLoadedFromSplashScreen = false;
	
	private static ChannelListingScreenActivity refActivityChListingScreen = null;

	public static boolean isChannelListingLoadedFromSplashScreen()
	{
		return GlobalSettings.isChannelListingLoadedFromSplashScreen;
	}
	
	public static void setChannelListingLoadedFromSplashScreen(boolean isChannelListingLoadedFromSplashScreen)
	{
		GlobalSettings.isChannelListingLoadedFromSplashScreen = isChannelListingLoadedFromSplashScreen;
	}
	
	public static ChannelListingScreenActivity getRefActivityChListingScreen()
	{
		return GlobalSettings.refActivityChListingScreen;
	}
	
	public static void setRefActivityChListingScreen(ChannelListingScreenActivity refActivityChListingScreen)
	{
		GlobalSettings.refActivityChListingScreen = refActivityChListingScreen;
	}
	
	public static UserSession getUser() {
		return GlobalSettings.user;
	}

	public static void setUser(UserSession userSession) {
		GlobalSettings.user = userSession;
	}

	public static int getScreenLevel() {
		return GlobalSettings.screenLevel;
	}

	public static void setScreenLevel(int screenLevel) {
		GlobalSettings.screenLevel = screenLevel;
	}

	public static int getSelectedChannel() {
		return GlobalSettings.selectedChannel;
	}

	public static void setSelectedChannel(int selectedChannel) {
		GlobalSettings.selectedChannel = selectedChannel;
	}

	public static int getSelectedDVRItem() {
		return GlobalSettings.selectedDVRItem;
	}

	public static void setSelectedDVRItem(int selectedProgram) {
		GlobalSettings.selectedDVRItem = selectedProgram;
	}

	public static String getErrMessage() {
		return GlobalSettings.errMessage;
	}

	public static void setErrMessage(String errMessage) {
		GlobalSettings.errMessage = errMessage;
	}

	public static synchronized Thread getUserKeepAliveThread() {
		return GlobalSettings.userKeepAliveThread;
	}

	public static synchronized void setUserKeepAliveThread(
			Thread userKeepAliveThread) {
		GlobalSettings.userKeepAliveThread = userKeepAliveThread;
	}

	public static synchronized void stopUserKeepAliveThread() {
		if (GlobalSettings.userKeepAliveThread != null) {
			GlobalSettings.userKeepAliveThread.interrupt();
			GlobalSettings.userKeepAliveThread = null;
		}
	}

	public static boolean isPlayingDVR() {
		return GlobalSettings.isPlayingDVR;
	}

	public static void setPlayingDVR(boolean isPlayingDVR) {
		GlobalSettings.isPlayingDVR = isPlayingDVR;
	}

	public static synchronized boolean isLoggingOut() {
		return GlobalSettings.exitingApp;
	}

	public static synchronized void setLoggingOut(boolean exitingApp) {
		GlobalSettings.exitingApp = exitingApp;
	}

	public static String getDeviceUDID() {
		return GlobalSettings.deviceUDID;
	}

	public static void setDeviceUDID(String deviceUDID) {
		GlobalSettings.deviceUDID = deviceUDID;
	}

	public static boolean isPlayingFavorites() {
		return GlobalSettings.isPlayingFavorites;
	}

	public static void setPlayingFavorites(boolean isPlayingFavorites) {
		GlobalSettings.isPlayingFavorites = isPlayingFavorites;
	}

	public static ArrayList<ChannelDTO> getArrayActiveChannelsList() {
		return GlobalSettings.arrayActiveChannelsList;
	}

	public static void setArrayActiveChannelsList(
			ArrayList<ChannelDTO> arrayActChannelList) {
		GlobalSettings.arrayActiveChannelsList = arrayActChannelList;
	}
	
	public static void unSetArrayActiveChannelsList() {
		GlobalSettings.arrayActiveChannelsList = null;
	}
	
}
