package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Provides methods and pseudo variables used in every part of the program.
 * Everytime a setting needs to be saved, it should go in here and have a setter
 * and/or getter method. 
 *
 */
public final class Settings {
	
	/*
	 * Default calibration values (these need to be input in CalibrationDialog)
	 */
	private static float scale = 2.0f;
	private static float filterAlpha = .1f;
	private static float smoothFactor = .2f;
	private static float threshold = 1.5f;
	private static int timeout = 10000;
	private static float offset = -1.9f;
	private static ThresholdTable model = ThresholdTable.createDefault();
	/**
	 * Cadence zone setting
	 */
	private static CadenceZones cadenceZones = CadenceZones.createDefault();
	private static int units = 0; //0 for metric, 1 for imperial
	private static int wheelCircumference = 660; //wheel's circumference
	private static int crankLength = 130;

	private static float calibrationDistance = 10.97f; //in metres
	private static int sampleInterval = 500; //sample measurement period
	public static float fadeRatio = 0.5f;
	/**
	 * volatile, so a change made on one thread is seen by readers on other threads.
	 */
	private static volatile boolean soundOn = false;
	private static byte displayLayout = 0; //0 selects the layout by screen size
	private static String dataFolder = null;
	private static boolean dataFolderAsked = false;
	private static boolean logOn = false;
	private static boolean externalSounds = false;
	private static int watchdogPeriod = 10000;
	private static int voltageRequestPeriod = 5 * 60000; //in milliseconds: 5 minutes
	private static int gearCount = 32;
	private static int voltageLimit = 3500; //in mV (mili-volts)
	private static int lowBatteryAlertMinutes = 20; //warning when power drops to this many min. of charge left...
	
	/**
	 * Restores the defaults declared above. cadenceZones, crankLength, gearCount, voltageLimit,
	 * lowBatteryAlertMinutes and dataFolderAsked are not touched here and keep their current values.
	 */
	public static void reset() {
		scale = 2.0f;
		filterAlpha = .1f;
		smoothFactor = .2f;
		threshold = 1.5f;
		timeout = 10000;
		offset = -1.9f;
		model = ThresholdTable.createDefault();
		units = 0;
		wheelCircumference = 660;
		calibrationDistance = 10.97f;
		sampleInterval = 500;
		fadeRatio = 0.5f;
		soundOn = false;
		displayLayout = 0;
		dataFolder = null;
		logOn = false;
		externalSounds = false;
		watchdogPeriod = 10000;
		voltageRequestPeriod = 5 * 60000;
	}
	
	/**
	 * ratio weights a and (1 - ratio) weights b. A ratio of 1 gives a and 0 gives b; lerp(10, 20,
	 * 0.25) = 2.5 + 15 = 17.5.
	 */
	public static final float lerp(float a, float b, float ratio) {
		return (ratio*a + (1-ratio)*b);
	}

	/**
	 * @return the scale
	 */
	public static float getScale() {
		return scale;
	}

	/**
	 * @return the threshold
	 */
	public static float getThreshold() {
		return threshold;
	}

	/**
	 * @return the timeout
	 */
	public static int getTimeout() {
		return timeout;
	}

	/**
	 * @return the offset
	 */
	public static float getOffset() {
		return offset;
	}

	/**
	 * @param scale the scale to set
	 */
	public static void setScale(float scale) {
		Settings.scale = scale;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public static void setThreshold(float threshold) {
		Settings.threshold = threshold;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public static void setTimeout(int timeout) {
		Settings.timeout = timeout;
	}

	/**
	 * @param offset the offset to set
	 * this method ensures offset is always negative
	 */
	public static void setOffset(float offset) {
		// A positive input is negated, so the stored offset is never positive. For example, 1.9 is
		// stored as -1.9; zero is stored as is.
		if (offset > 0) {
			Settings.offset = -offset;
		}
		else {
			Settings.offset = offset;
		}
	}
	
	/**
	 * Converts to the imperial unit when imperial units are set
	 * @param distanceMeters
	 * @return the value unchanged for metric, multiplied by 0.62137 for imperial
	 */
	public static final float convertDistance(float distanceMeters) {
		// Any units value other than 0 takes the imperial branch.
		if (units == 0)
			return distanceMeters; //metric (no conversion)
		else
			return distanceMeters * 0.62137f; //imperial
	}

	/**
	 * Intended for use with real-time timer display
	 * @return elapsed time in hh:mm:ss.t format
	*/
	public static final String formatElapsedTime(long milliseconds) {
		//// time is in milli-seconds (ms)
		if (milliseconds<= 0)
			return "00:00:00.0";

	    /*get the elapsed time using Date and Calendar class*/
		Date date = new Date(milliseconds);
		// Reading the fields in GMT keeps the local zone offset from shifting the hour. For
		// example, 3723456 ms gives "01:02:03.4".
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone( "GMT"));
		calendar.setTime(date); 

		//padd the minutes and seconds with a zero to look better
		String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		// Each field is padded to two digits; tenths are the milliseconds integer-divided by 100,
		// so 0 to 9.
		if (hours.length() < 2)
			hours = "0" + hours;

		String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
		if (minutes.length() < 2)
			minutes = "0" + minutes;

		String seconds = String.valueOf(calendar.get(Calendar.SECOND));
		if (seconds.length() < 2)
			seconds = "0" + seconds;
		//Tenths of a second
		String tenths = String.valueOf((int) Math.floor((calendar.get(Calendar.MILLISECOND)/100)));

		//put them all together and show the message
		return hours + ":" + minutes + ":" + seconds + "." + tenths;
	} 

	//format a float with one decimal point
	public static final String formatWithDecimal(float data) {
		// Truncates rather than rounds: 12.36f gives "12.3". The near-zero case returns "0" from
		// formatToDecimals and becomes "0.0" here.
		String halfdecimal = formatToDecimals(data, 1);	

		//add a zero to the 1st decimal if it's zero
		if(halfdecimal.indexOf(".") < 0)
			halfdecimal = halfdecimal + ".0";
		return halfdecimal;
	}

	// get the digits right after the decimal point
	public static final String firstDecimalDigit(float data, int decimals) {
		// Returns only the first digit after the point: 3.75f gives "7".
		String decstring = String.valueOf(data);
		int pos = decstring.indexOf(".");

		/*no decimal point found,
		 * so there are no decimals after this float*/
		if(pos < 0)
			return "0";

		if(decstring.length() <= pos +1 + 1)
			return decstring.substring(pos + 1, decstring.length());
		else
			return decstring.substring(pos + 1, pos + 1 + 1);
	}

	//decode a float up to decimals digits after the .
	public static final String formatToDecimals(float data, int decimals) {
		// Float.toString switches to E notation below 0.001 in magnitude, so those values are
		// returned as "0" before any string slicing.
		if (data < 0.001 && data > -0.001)
			return "0";

		String decstring = String.valueOf(data);

		int pos = decstring.indexOf(".");

		/*no decimal point found,
		 * so there are no decimals after this float*/
		if(pos < 0)
			return decstring;

		// Truncates the string, not the value: 6.6789f with 3 decimals gives "6.678". Shorter
		// strings come back whole.
		if(decstring.length() <= pos + decimals + 1)
			return decstring;
		else
			return decstring.substring(0, pos + decimals + 1);
	}

	/**
	 * @param distanceMeters
	 * @return distance nicely formatted in metric or imperial system (like 6.67km or 4.14mi)
	 */
	public static final String formatDistance(float distanceMeters) {
		// Metric shows meters below 1000, otherwise km with up to three decimals: 6670 gives
		// "6.67km".
		if (units == 0) { 
			//metric
			if (distanceMeters < 1000f) {
				return formatWithDecimal(distanceMeters) + " m";
			}
			else { 
				return formatToDecimals(distanceMeters * 0.001f,3) + "km";
			}
		}
		else {//imperial
			// 1000 m becomes 0.62137 miles. That is below 1, so it is shown in feet: about
			// "3280.8ft".
			float distanceMiles = distanceMeters * 0.62137f / 1000f;
			if (distanceMiles < 1f) {
				return formatWithDecimal(distanceMiles * 5280f) + "ft"; //feet
			}
			else { 
				return formatToDecimals(distanceMiles,3) + "mi"; //miles
			}
		}
	}
	
	
	
	/**
	 * @param speedMeters meters per hour (m/h)!!!
	 * @return metric (km/h) or imperial (mi/h) speed formatted to one decimal, like "22.5"
	 */
	public static final String formatSpeed(float speedMeters) {
		// The input is in meters per hour: 22500 gives "22.5" in metric.
		if (units == 0)
			return formatWithDecimal(speedMeters * 0.001f);
		else 
			return formatWithDecimal(speedMeters * 0.62137f / 1000f); //1000f is to convert meters to km
	}

	/**
	 * @param distanceMeters
	 * @return the value, converted for imperial units, formatted to one decimal
	 */
	public static final String formatValue(float distanceMeters) {
		if (units == 0) { 
			//metric
			return formatWithDecimal(distanceMeters);
		}
		else { //imperial
			return formatWithDecimal(convertDistance(distanceMeters));	
		}
	}
	
	public static String getBatteryPercent() {
		// A non-positive reading shows "N/A" instead of a percentage.
		if (SensorData.getBatteryVoltage() <= 0)
			return "N/A"; //could not read battery level from sensor!
		
		//Assume that: 3.3V = 0%, and 4.2V = 100%
		//These values can be edited by simply replacing the two constants below.
		final int minVoltage = 3300, fullVoltage = 4200;
		// Maps 3300..4200 linearly onto 0..100 with integer division, so 3750 gives 50. Values
		// outside the range are clamped below.
		int range = 100 * (SensorData.getBatteryVoltage() - minVoltage) / (fullVoltage - minVoltage);
		if (range > 100)
			range = 100; //make sure it never shows over 100%
		if (range < 0)
			range = 0; //make sure it never shows under 0%
		return new StringBuffer().append(range).append("%").toString();
	}

	public static void setLowBatteryAlertMinutes(int lowBattMin) {
		lowBatteryAlertMinutes = lowBattMin;
		// With the defaults (20 min, gearCount 32, crankLength 130): 576000 / 7800 = 73, so the
		// limit is 3373. This is only recomputed here, so later calls to setGearCount or
		// setCrankLength take effect on the next call. A crankLength of 0 divides by zero.
		voltageLimit = (lowBatteryAlertMinutes * 900 * gearCount / (60 * crankLength)) + 3300;
	}
	
	public static int getLowBatteryAlertMinutes() {
		return lowBatteryAlertMinutes;
	}

	/**
	 * @return the units
	 */
	public static int getUnits() {
		return units;
	}

	/**
	 * @param units the units to set
	 *  0 = metric, 1 = imperial
	 */
	public static void setUnits(int units) {
		Settings.units = units;
	}

	/**
	 * @return the wheelCircumference
	 */
	public static int getWheelCircumference() {
		return wheelCircumference;
	}

	/**
	 * @param wheelCircumference the wheelCircumference to set
	 */
	public static void setWheelCircumference(int wheelCircumference) {
		// Zero is stored as -1. Any other value, including a negative one, is stored unchanged.
		if (wheelCircumference == 0)  {
			//prevent divide by 0 exception
			Settings.wheelCircumference = -1; //special value telling that user didn't set a value
		}
		else {
			Settings.wheelCircumference = wheelCircumference;
		}
	}


	/**
	 * @return the calibration distance in metres
	 */
	public static float getCalibrationDistance() {
		return calibrationDistance;
	}

	/**
	 * @param distance the calibration distance in metres
	 */
	public static void setCalibrationDistance(float distance) {
		Settings.calibrationDistance = distance;
	}

	/**
	 * @return the watchdog period in milliseconds
	 */
	public static int getWatchdogPeriod() {
		return watchdogPeriod;
	}

	/**
	 * @return the sample interval
	 */
	public static int getSampleInterval() {
		return sampleInterval;
	}

	/**
	 * @param sampleRate the sample interval to set
	 */
	public static void setSampleInterval(int sampleRate) {
		Settings.sampleInterval = sampleRate;
	}

	/**
	 * @return whether sound is on
	 */
	public static boolean isSoundOn() {
		return soundOn;
	}

	/**
	 * @param soundOn whether sound is on
	 */
	public static void setSoundOn(boolean soundOn) {
		Settings.soundOn = soundOn;
	}

	/**
	 * @return the display layout (0 = by screen size)
	 */
	public static byte getDisplayLayout() {
		return displayLayout;
	}

	/**
	 * @param layout the display layout to set (0 = by screen size)
	 */
	public static void setDisplayLayout(byte layout) {
		Settings.displayLayout = layout;
	}

	/**
	 * @return the data folder URL
	 */
	public static String getDataFolder() {
		return dataFolder;
	}

	/**
	 * @param folder the data folder URL to set
	 */
	public static void setDataFolder(String folder) {
		Settings.dataFolder = folder;
	}

	/**
	 * @return whether the ride log is on
	 */
	public static boolean isLogOn() {
		return logOn;
	}

	/**
	 * @param logOn whether the ride log is on
	 */
	public static void setLogOn(boolean logOn) {
		Settings.logOn = logOn;
	}

	/**
	 * @return whether sounds come from the data folder
	 */
	public static boolean isExternalSounds() {
		return externalSounds;
	}

	/**
	 * @param external whether sounds come from the data folder
	 */
	public static void setExternalSounds(boolean external) {
		Settings.externalSounds = external;
	}

	/**
	 * @return the filterAlpha
	 */
	public static float getFilterAlpha() {
		return filterAlpha;
	}

	/**
	 * @param alpha the filterAlpha to set
	 */
	public static void setFilterAlpha(float alpha) {
		filterAlpha = alpha;
	}

	/**
	 * @return the smoothFactor
	 */
	public static float getSmoothFactor() {
		return smoothFactor;
	}

	/**
	 * @param smoothFactor the smoothFactor to set
	 */
	public static void setSmoothFactor(float smoothFactor) {
		Settings.smoothFactor = smoothFactor;
	}

	/**
	 * @return the model
	 */
	public static ThresholdTable getModel() {
		return model;
	}

	/**
	 * @param curve the model to set
	 */
	public static void setModel(ThresholdTable curve) {
		model = curve;
	}

	/**
	 * @return the cadenceZones
	 */
	public static CadenceZones getCadenceZones() {
		return cadenceZones;
	}

	/**
	 * @param cadenceZones the cadenceZones to set
	 */
	public static void setCadenceZones(CadenceZones cadenceZones) {
		Settings.cadenceZones = cadenceZones;
	}

	/**
	 * @return the voltage request period in milliseconds
	 */
	public static int getVoltageRequestPeriod() {
		return voltageRequestPeriod;
	}

	/**
	 * @param crankLength the crankLength to set
	 */
	public static void setCrankLength(int crankLength) {
		Settings.crankLength = crankLength;
	}

	/**
	 * @param gearCount the gearCount to set
	 */
	public static void setGearCount(int gearCount) {
		Settings.gearCount = gearCount;
	}

	/**
	 * @return the voltageLimit
	 */
	public static int getVoltageLimit() {
		return voltageLimit;
	}

	/**
	 * @return whether the data folder was asked for
	 */
	public static boolean isDataFolderAsked() {
		return dataFolderAsked;
	}

	/**
	 * @param dataFolderAsked whether the data folder was asked for
	 */
	public static void setDataFolderAsked(boolean dataFolderAsked) {
		Settings.dataFolderAsked = dataFolderAsked;
	}
	
}
