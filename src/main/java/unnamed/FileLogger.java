/*
 * Writes CSV ride logs to a file in the configured data folder. startLogging creates a new file
 * named from the current time, writes the header row and marks the logger open. logSpeedRecord and
 * logEmptyRecord then append one row each, built from SensorData and DominantAxis values, and
 * closeFile ends the session. Every writing method checks the open flag first, so before a
 * successful start or after a failed write they do nothing. The methods that touch the stream are
 * synchronized on the logger.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileLogger {
    private FileConnection file = null;
    private OutputStream stream = null;
    /**
     * True only while the stream is usable: it is set once the output stream opens and cleared by
     * closeFile.
     */
    private boolean open = false;
    /**
     * Path of the latest file; it is kept after closing and cleared only by clearPath, and only
     * while no file is open.
     */
    private String currentPath = null;

    private synchronized void createLogFile(String currentPosition) {
        // No log is created with the log off or no chosen folder.
        if (!Settings.isLogOn() || Settings.getDataFolder() == null) {
            return;
        }
        // A second start closes the earlier file first, so at most one file is held open at a
        // time.
        if (this.file != null || this.stream != null) {
            this.closeFile();
        }
        String fileExtention = "csv";
        String fileName = null;
        String path = null;
        Calendar cal = Calendar.getInstance();
        StringBuffer dateTime = new StringBuffer(16);
        // MONTH is zero-based, hence +1.
        int year = cal.get(Calendar.YEAR);
        // Only the last two digits of the year are kept, so a four-digit year contributes two
        // characters.
        String sYear = String.valueOf(year);
        if (sYear.length() > 2) {
            dateTime.append(sYear.substring(sYear.length() - 2));
        } else {
            dateTime.append(sYear);
        }
        int month = cal.get(Calendar.MONTH) + 1;
        // Each later part is zero-padded to two digits, so month 3, day 7 and hour 9 become "03",
        // "07" and "09". The name has the form YYMMDDhhmmss.csv.
        if (month < 10) {
            dateTime.append("0");
        }
        dateTime.append(month);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            dateTime.append("0");
        }
        dateTime.append(day);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            dateTime.append("0");
        }
        dateTime.append(hour);
        int minute = cal.get(Calendar.MINUTE);
        if (minute < 10) {
            dateTime.append("0");
        }
        dateTime.append(minute);
        int second = cal.get(Calendar.SECOND);
        if (second < 10) {
            dateTime.append("0");
        }
        dateTime.append(second);
        dateTime.append(".");
        dateTime.append(fileExtention);
        if (fileName == null) {
            fileName = "";
        }
        // The data folder is joined directly with the name, so it must already end with a
        // separator for the file to land inside it.
        path = new StringBuffer().append(Settings.getDataFolder()).append(fileName).toString();
        path = new StringBuffer().append(path).append(dateTime.toString()).toString();
        this.currentPath = path;
        // On failure openConnection returns null, open stays false and every later log call is
        // skipped.
        this.file = openConnection(path);
        if (this.file != null) {
            try {
                this.stream = this.file.openOutputStream();
                this.open = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.open) {
            try {
                // The header is written and flushed before any record, so the file has its column
                // names even if no row follows.
                this.stream.write("Time (ms), Distance (m), Speed (km/h), Acceleration (kmh/s), Cadence (rpm)\r\n".getBytes());
                this.stream.flush();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void startLogging() {
        String currentPosition = null;
        this.createLogFile(currentPosition);
    }

        /**
         * The file is created if absent. On any failure the current file
         * is closed and null is returned.
         */
        private FileConnection openConnection(String url) {
            FileConnection connection = null;
            try {
                connection = (FileConnection)Connector.open(url, Connector.READ_WRITE);
                if (connection == null) {
                    System.out.println(new StringBuffer().append("FileLog.createConnection(").append(url).append("): connection NULL").toString());
                    return connection;
                }
                // Opened read-write so that a missing file can be created here and then written
                // to.
                if (!connection.exists()) {
                    connection.create();
                }
                return connection;
            }
            catch (Throwable e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append("URL=").append(url).toString());
                // Releases whatever stream and file the logger still holds before the failed
                // connection itself is closed.
                this.closeFile();
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException ignored) {
                }
                return null;
            }
        }

        public final synchronized void closeFile() {
            // Flush and close failures are caught separately, so a failed flush still lets the
            // stream and the file close and the fields reset.
            if (this.stream != null) {
                try {
                    this.stream.flush();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    this.stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                this.stream = null;
            }
            if (this.file != null) {
                try {
                    this.file.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                this.file = null;
            }
            this.open = false;
        }

        public final void clearPath() {
            if (this.open) {
                return;
            }
            this.currentPath = null;
        }

        /**
         * Columns follow the header: sampleTime, sampleDistance, speed, smoothed acceleration, then the
         * DominantAxis value. Each line ends with a trailing comma.
         */
        public final synchronized void logSpeedRecord() {
            if (!this.open) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(SensorData.getSampleTime());
            sb.append(",");
            sb.append(SensorData.getSampleDistance());
            sb.append(",");
            sb.append(SensorData.getSpeed());
            sb.append(",");
            sb.append(SensorData.getSmoothedAccel());
            sb.append(",");
            sb.append(DominantAxis.getDominantValue());
            sb.append(",");
            sb.append("\n");
            this.writeLine(sb.toString());
        }

        public final synchronized void logEmptyRecord() {
            if (!this.open) {
                return;
            }
            // Leaves the distance, speed and acceleration columns empty, so a row reads like
            // "1000,,,,value," with only the time and the DominantAxis value filled.
            StringBuffer sb = new StringBuffer();
            sb.append(SensorData.getSampleTime());
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(DominantAxis.getDominantValue());
            sb.append(",");
            sb.append("\n");
            this.writeLine(sb.toString());
        }

        private synchronized void writeLine(String line) {
            if (!this.open) {
                return;
            }
            try {
                // Each line is flushed at once, so rows already written are in the file even if
                // closeFile is never called.
                this.stream.write(line.getBytes());
                this.stream.flush();
                System.out.println(new StringBuffer().append("LOG Written:").append(line).toString());
            }
            catch (IOException e) {
                e.printStackTrace();
                // A write failure closes the file, so later rows are dropped instead of going to
                // the same failed stream.
                this.closeFile();
            }
        }
    }
