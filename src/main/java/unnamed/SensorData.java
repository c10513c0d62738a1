/*
 * Parses text messages from the sensor link and keeps the latest sample and the ride totals in
 * static fields. processMessage finds the first known tag in a message, then parses a "cr|"
 * sample, a "cp|" sample, a "se|" value or "v" configuration. Both sample kinds update speed,
 * acceleration and the distance totals, and "cr|" samples also feed PowerModel's smoothing. Moving
 * time, moving distance and maximum speed grow only while recording is on. The reset methods clear
 * the sample state, the totals, or both together with distance and the recording flag.
 */
package unnamed;

public final class SensorData {
    /**
     * Order matters: processMessage takes the first tag in this array that occurs anywhere in a
     * message. A message that contains an earlier tag's text, including the single letters at 13,
     * 14 and 16, is therefore classified by that earlier tag. Only indexes 6, 10, 15, 17 and 18
     * have their own cases.
     */
    private static String[] sensorTags = new String[]{"dt|", "ss|", "sr|", "ds|", "gs|", "ac|", "cp|", "hb|", "st|", "dr|", "se|", "cl|", "dp|", "a", "b", "cr|", "c", "q", "v"};
    private static float sampleDistance = 0.0f;
    private static float speed = 0.0f;
    private static float smoothedAccel = 0.0f;
    private static long sampleTime = 0L;
    /**
     * Index of the tag found by the last processMessage call, or -1 when none matched.
     */
    private static int lastTagIndex = 0;
    private static float previousSpeed = 0.0f;
    private static float previousAccel = 0.0f;
    /**
     * Tells the next "cp|" sample that there is no previous speed, so its acceleration starts at
     * 0.
     */
    private static boolean firstSample = true;
    private static float maxSpeed = 0.0f;
    /**
     * Volatile so that a reader on another thread sees the newest total; it is updated inside the
     * synchronized processMessage.
     */
    private static volatile float distance = 0.0f;
    private static float movingDistance = 0.0f;
    private static long movingTime = 0L;
    private static boolean recording = false;
    private static int batteryVoltage = 0;

    public static float getAverageSpeed() {
        if (movingTime == 0L) {
            return 0.0f;
        }
        // Moving distance over moving time, scaled by 3600, so 1000 over 120000 gives 30; a moving
        // time of 0 returns 0 instead of dividing.
        return 3600.0f * movingDistance / (float)movingTime;
    }

    public static float getMaxSpeed() {
        return maxSpeed;
    }

    private static void updateMaxSpeed(float val) {
        // Only raises the maximum; resetTotals is what brings it back to 0.
        if (maxSpeed < val) {
            maxSpeed = val;
        }
    }

    public static float getDistance() {
        return distance;
    }

    public static void setDistance(float d) {
        distance = d;
    }

    public static float getMovingDistance() {
        return movingDistance;
    }

    public static long getMovingTime() {
        return movingTime;
    }

    public static void addMovingTime(long millis) {
        movingTime += millis;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void setRecording(boolean recording) {
        SensorData.recording = recording;
    }

    public static void resetSpeedState() {
        firstSample = true;
        speed = 0.0f;
        smoothedAccel = 0.0f;
        SensorData.previousSpeed = 0.0f;
        SensorData.previousAccel = 0.0f;
    }

    public static void resetTotals() {
        maxSpeed = 0.0f;
        movingDistance = 0.0f;
        movingTime = 0L;
    }

    /**
     * Distance and the recording flag are cleared only here, not by either partial reset.
     */
    public static void resetAll() {
        SensorData.resetSpeedState();
        SensorData.resetTotals();
        distance = 0.0f;
        recording = false;
    }

    public static String buildTag(int data) {
        StringBuffer sb = new StringBuffer();
        // Uses the "se|" tag, so 5 becomes "se|5>".
        sb.append(sensorTags[10]);
        sb.append(data);
        sb.append(">");
        return sb.toString();
    }

    /**
     * Fields run from after "cr|" to the first '>' and are split on '|': sampleTime, sampleDistance,
     * speed, smoothedAccel. Extra fields are ignored. An empty or non-numeric field throws
     * NumberFormatException, which is not caught here.
     */
    private static void parseSensorData(String tagValue) {
        String data = null;
        int tagEnd = tagValue.indexOf(">");
        // With no '>' at all, or one at the very start, the data runs to the end of the string.
        if (tagEnd <= 0) {
            tagEnd = tagValue.length();
        }
        if (tagValue.indexOf(sensorTags[15]) > -1) {
            data = tagValue.substring(tagValue.indexOf(sensorTags[15]) + sensorTags[15].length(), tagEnd);
            int fieldIdx = 0;
            // Example: "cr|1000|5.2|18.7|0.3>" sets sampleTime 1000, sampleDistance 5.2, speed
            // 18.7 and smoothedAccel 0.3. sampleTime goes through Integer.parseInt, so a
            // fractional time throws.
            while (data.length() > 0) {
                String field;
                ++fieldIdx;
                if (data.indexOf("|") > -1) {
                    field = data.substring(0, data.indexOf("|"));
                    data = data.substring(data.indexOf("|") + "|".length(), data.length());
                } else {
                    field = data;
                    data = "";
                }
                if (fieldIdx == 1) {
                    sampleTime = Integer.parseInt(field);
                }
                if (fieldIdx == 2) {
                    SensorData.sampleDistance = Float.parseFloat(field);
                }
                if (fieldIdx == 3) {
                    speed = Float.parseFloat(field);
                }
                if (fieldIdx != 4) continue;
                smoothedAccel = Float.parseFloat(field);
            }
        }
    }

    /**
     * Fields after "v" are batteryVoltage, gear count and crank length. The same splitting rules apply.
     */
    private static void parseConfigData(String tagValue) {
        String data = null;
        int tagEnd = tagValue.indexOf(">");
        if (tagEnd <= 0) {
            tagEnd = tagValue.length();
        }
        if (tagValue.indexOf(sensorTags[18]) > -1) {
            data = tagValue.substring(tagValue.indexOf(sensorTags[18]) + sensorTags[18].length(), tagEnd);
            int fieldIdx = 0;
            while (data.length() > 0) {
                String field;
                ++fieldIdx;
                if (data.indexOf("|") > -1) {
                    field = data.substring(0, data.indexOf("|"));
                    data = data.substring(data.indexOf("|") + "|".length(), data.length());
                } else {
                    field = data;
                    data = "";
                }
                if (fieldIdx == 1) {
                    // A non-integer field throws NumberFormatException out of processMessage, and
                    // any fields parsed before it stay applied.
                    batteryVoltage = Integer.parseInt(field);
                }
                if (fieldIdx == 2) {
                    Settings.setGearCount(Integer.parseInt(field));
                }
                if (fieldIdx != 3) continue;
                Settings.setCrankLength(Integer.parseInt(field));
            }
        }
    }

    public static synchronized void processMessage(String message) {
        String data = "";
        int detectedIdx = -1;
        // The loop stops at the first match, so detectedIdx is the lowest matching index.
        for (int i = 0; i < sensorTags.length; ++i) {
            if (message.indexOf(sensorTags[i]) <= -1) continue;
            detectedIdx = i;
            break;
        }
        lastTagIndex = detectedIdx;
        switch (detectedIdx) {
            case 15: {
                SensorData.parseSensorData(message);
                // Samples with speed over 200 or a sample distance over 500 stay as current values
                // but are left out of the totals.
                if (speed <= 200.0f && sampleDistance <= 500.0f) {
                    distance += sampleDistance;
                    if (SensorData.recording) {
                        movingTime +=sampleTime;
                        movingDistance += sampleDistance;
                        SensorData.updateMaxSpeed(speed);
                    }
                }
                // Divides by 3.6 before smoothing, so a value of 3.6 enters as 1.0.
                PowerModel.updateSmoothedAcceleration((double)smoothedAccel / 3.6);
                PowerModel.updateSmoothedSlope(getSpeed() / 3.6);
                return;
            }
            case 6: {
                int tagEnd = message.indexOf(">");
                if (tagEnd <= 0) {
                    tagEnd = message.length();
                }
                if (message.indexOf(sensorTags[6]) > -1) {
                    // Here the order differs from "cr|": distance comes first and time second, as
                    // in "cp|5|1000>".
                    data = message.substring(message.indexOf(sensorTags[6]) + sensorTags[6].length(), tagEnd);
                    int fieldIdx = 0;
                    while (data.length() > 0) {
                        String field;
                        ++fieldIdx;
                        if (data.indexOf("|") > -1) {
                            field = data.substring(0, data.indexOf("|"));
                            data = data.substring(data.indexOf("|") + "|".length(), data.length());
                        } else {
                            field = data;
                            data = "";
                        }
                        if (fieldIdx == 1) {
                            sampleDistance = Float.parseFloat(field);
                        }
                        if (fieldIdx == 2) {
                            sampleTime = Integer.parseInt(field);
                        }
                    }
                }
                // previousSpeed must be saved before speed is overwritten, or the acceleration
                // below would always see a zero difference.
                previousSpeed = SensorData.speed;
                // For example, 5 over 1000 gives 18. A sampleTime of 0 yields Infinity or NaN,
                // which then fails the ≤ 200 check and is kept out of the totals.
                speed = 3600.0f * sampleDistance / (float)sampleTime;
                if (firstSample) {
                    smoothedAccel = 0.0f;
                    firstSample = false;
                    previousAccel = 0.0f;
                } else {
                    previousAccel = smoothedAccel;
                    // previousAccel now holds the last smoothed value, so this blends the new rate
                    // of change with it. With fadeRatio 0.5, speed rising from 14.4 to 18 over
                    // 1000 and a previous value of 0, the result is 0.5 × 1000 × 3.6 / 1000 = 1.8.
                    smoothedAccel = Settings.fadeRatio * 1000.0f * (speed - previousSpeed) / (float)sampleTime + (1.0f - Settings.fadeRatio) * SensorData.previousAccel;
                }
                // Same limits as for "cr|": out-of-range samples keep their current values but
                // stay out of all totals.
                if (speed <= 200.0f && sampleDistance <= 500.0f) {
                    distance += sampleDistance;
                    if (SensorData.recording) {
                        movingTime +=sampleTime;
                        movingDistance += sampleDistance;
                        SensorData.updateMaxSpeed(speed);
                    }
                }
                break;
            }
            case 10: {
                // lastTagIndex was just set to 10, so this tag is always "se|".
                String tag = sensorTags[lastTagIndex];
                int start = message.indexOf(tag);
                if (start > -1) {
                    int end = message.indexOf(">", start);
                    if (end <= 0) {
                        end = message.length();
                    }
                    // the value is parsed but not kept
                    Integer.parseInt(message.substring(start + tag.length(), end));
                }
                break;
            }
            case 18: {
                SensorData.parseConfigData(message);
                break;
            }
            case 17: {
                break;
            }
            default: {
                break;
            }
        }
    }

    public static float getSpeed() {
        return speed;
    }

    public static boolean isStopped() {
        // Speeds below 0.2 count as stopped, and PowerModel then reports an average speed of 0.
        if ((double)speed < 0.2) {
            return true;
        }
        return false;
    }

    public static float getSmoothedAccel() {
        return smoothedAccel;
    }

    public static float getSampleDistance() {
        return sampleDistance;
    }

    public static long getSampleTime() {
        return sampleTime;
    }

    public static void setSampleTime(long millis) {
        sampleTime = millis;
    }

    public static int getLastTagIndex() {
        return lastTagIndex;
    }

    public static int getBatteryVoltage() {
        return batteryVoltage;
    }
}
