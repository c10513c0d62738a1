/*
 * Abstract base for the ride display: a subclass supplies fonts, layout values, icons and its own
 * layout size, and this class builds the text labels from them and draws each frame. createPanel
 * picks the subclass from the static panel type. initLabels has to run before paint can fill
 * labels, because the label fields start as null. paint reads live values from SensorData,
 * PowerModel, Settings and related static classes, and picks a layout from RideCanvas.displayMode,
 * the connection mode and the power mode. The battery switch and image are static, so all panels
 * share them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import somo.phone.core.VeloComputerMidlet;

public abstract class DisplayPanel {

  /**
   * Chooses the subclass in createPanel: 1, 2 and 3 are the recognised values, and 3 is the
   * starting value. It is static, so a change affects only panels created afterwards.
   */
  private static byte panelType = 3;
  private LabelItem speedLabel = null;
  private LabelItem speedDecimalLabel = null;
  private LabelItem unitLabel = null;
  private LabelItem accelLabel = null;
  private LabelItem unitPerSecLabel = null;
  private LabelItem tripDistanceLabel = null;
  private LabelItem averageSpeedLabel = null;
  private LabelItem diffLabel = null;
  private LabelItem maxSpeedLabel = null;
  private LabelItem odometerLabel = null;
  private LabelItem cadenceLabel = null;
  private LabelItem powerLabel = null;
  private LabelItem gradeLabel = null;
  private LabelItem movingTimeLabel = null;
  private LabelItem cadenceOnlyLabel = null;
  private int panelWidth;
  private int panelHeight;
  /**
   * Horizontal shift added to layout x values so that a subclass layout narrower than the display
   * sits centred; the constructor shows the arithmetic.
   */
  private int panelOffsetX;
  /**
   * Loaded by initLabels and shared by all panels; it stays null if loading fails, and paint then
   * skips the battery icon.
   */
  private static Image batteryImage = null;
  private static boolean batteryIconEnabled = false;
  /**
   * Flips on each paint that reaches the battery step while the icon is enabled and loaded; the
   * icon is drawn only on frames where it was true.
   */
  private boolean blinkState = false;

    /**
     * Takes effect on the next paint; blinkState is not reset, so the first frame after enabling
     * may or may not show the icon.
     */
    public static void setBatteryIconEnabled(boolean enabled) {
        batteryIconEnabled = enabled;
    }

  /**
   * panelOffsetX is half the spare width: a 240-pixel display with a 176-pixel layout gives (240 -
   * 176) / 2 = 32. getPanelWidth runs on the subclass while this constructor runs, when subclass
   * instance fields are not yet assigned.
   */
  public DisplayPanel(int width, int height) {
    this.panelWidth = width;
    this.panelHeight = height;
    this.panelOffsetX = (this.panelWidth - this.getPanelWidth()) / 2;
  }

  /**
   * @param panelWidth total display width
   */
  public static DisplayPanel createPanel(int panelWidth, int panelHeight) {
    // Type 3 builds a SpeedGaugeCanvas, 1 an ImageFace and 2 a DashboardView; any other value
    // returns null, which the caller must handle.
    if (panelType == 3)
      return new SpeedGaugeCanvas(panelWidth, panelHeight);
    if (panelType == 1)
      return new ImageFace(panelWidth, panelHeight);
    if (panelType == 2)
      return new DashboardView(panelWidth, panelHeight);
    return null;
  }

  /**
   * Builds the value labels from the layout offsets of the subclass and loads the battery icon.
   */
  protected final void initLabels() {
    // Same margin as panelOffsetX: a display of 240 and a layout of 176 give 32, and a usable
    // width of 240 - 32 = 208.
    int panelMargin = (this.panelWidth - this.getPanelWidth()) / 2;
    int usableWidth = this.panelWidth - panelMargin;

    // Vertical counterpart, half the spare height: a display of 320 and a layout of 280 give 20,
    // passed to every label as its base y.
    int yBase = (this.panelHeight - this.getPanelHeight()) / 2;

    // Each label gets a pair of values from getX, the margin, the usable width, the base y, a byte
    // flag and a value from getFont; big-font labels take getFont index 0 and small-font labels
    // index 1.
    this.speedLabel = new LabelItem("0", getFonts().bigFont, this.getX((byte) 18), this.getX((byte) 19), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 0));
    this.speedDecimalLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 20), this.getX((byte) 21), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    // Unit 0 gives kmh and any other value mph; paint sets this text again in display mode 0, so a
    // later unit change shows without rebuilding the labels.
    String unit = Settings.getUnits() == 0 ? "kmh" : "mph";
    this.unitLabel = new LabelItem(unit, getFonts().smallFont, this.getX((byte) 22), this.getX((byte) 23), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    this.accelLabel = new LabelItem("0.0", getFonts().smallFont, this.getX((byte) 26), this.getX((byte) 28), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    this.unitPerSecLabel = new LabelItem("/s", getFonts().smallFont, this.getX((byte) 27), this.getX((byte) 28), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    // Seeded with the current moving distance rather than a placeholder; paint overwrites it in
    // display mode 0.
    this.tripDistanceLabel = new LabelItem(Settings.formatDistance(SensorData.getMovingDistance()), getFonts().smallFont, this.getX((byte) 30), this.getX((byte) 31), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    this.averageSpeedLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 3), this.getX((byte) 7), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    this.diffLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 4), this.getX((byte) 7), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    this.maxSpeedLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 10), this.getX((byte) 11), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    // The odometer, power and cadence labels share positions 14 and 15, because paint draws only
    // one of them per power mode.
    this.odometerLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 14), this.getX((byte) 15), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    this.powerLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 14), this.getX((byte) 15), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    this.gradeLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 35), this.getX((byte) 15), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 1));
    this.cadenceLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 14), this.getX((byte) 15), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    this.cadenceOnlyLabel = new LabelItem("0", getFonts().bigFont, this.getX((byte) 39), this.getX((byte) 40), panelMargin, usableWidth, yBase, (byte) 1, this.getFont((byte) 0));
    this.movingTimeLabel = new LabelItem("0", getFonts().smallFont, this.getX((byte) 16), this.getX((byte) 17), panelMargin, usableWidth, yBase, (byte) 0, this.getFont((byte) 1));
    // On a load failure the stack trace is printed and batteryImage keeps its earlier value, which
    // is null on the first load, so paint skips the battery icon.
    try {
      batteryImage = Image.createImage("/battery.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Supplies bigFont and smallFont for the labels; refresh calls its evictFonts.
   */
  protected abstract UnitPair getFonts();

  protected abstract int getFont(byte i);

  /**
   * Size of the subclass layout, centred within the display size by the constructor and by
   * initLabels; a layout larger than the display gives negative margins.
   */
  protected abstract int getPanelWidth();

  protected abstract int getPanelHeight();

  /**
   * Layout value by index. Callers use some indices as x positions, adding panelOffsetX, and the
   * next index as the matching y, for example 24 and 25 for the acceleration icon.
   */
  protected abstract int getX(byte i);

  /**
   * Icon by index; paint asks for indices 0 to 9 and uses 0 and 1 in both the acceleration and the
   * average-speed comparisons.
   */
  protected abstract Image getIcon(byte i);

  public final void paint(Graphics g) {
    // Any Throwable raised while drawing ends the frame without being rethrown, so a null label or
    // icon leaves the rest of that frame undrawn instead of reaching the caller.
    try {
      // Display mode 2 replaces the ride view with raw numbers from Kinematics, PowerModel and
      // SensorSmoother. They sit on fixed rows from y 5 to y 200, in columns counted from getX(12)
      // without panelOffsetX, with anchor 20 (TOP|LEFT).
      if (RideCanvas.displayMode == 2) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.panelWidth, this.panelHeight);
        g.setColor(0x000066);
        g.drawString("a=" + Settings.formatWithDecimal((float) PowerModel.getSmoothedAcceleration()), 2, 5, 20);
        g.drawString("V=" + Settings.formatWithDecimal((float) PowerModel.getSmoothedSlope()), 80, 5, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorAx), this.getX((byte) 12), 30, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorAy), this.getX((byte) 12) + 40, 30, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorAz), this.getX((byte) 12) + 80, 30, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorAMag), this.getX((byte) 12) + 120, 30, 20);
        g.drawString(String.valueOf(SensorSmoother.modeY), this.getX((byte) 12) + 160, 30, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorBx), this.getX((byte) 12), 55, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorBy), this.getX((byte) 12) + 40, 55, 20);
        g.drawString(String.valueOf((int) Kinematics.vectorBz), this.getX((byte) 12) + 80, 55, 20);
        // The three components are added before the cast, so values of 1.6 each show 4, not 3.
        g.drawString(String.valueOf((int) (Kinematics.vectorBx + Kinematics.vectorBy + Kinematics.vectorBz)), this.getX((byte) 12) + 120, 55, 20);
        g.drawString(String.valueOf(SensorSmoother.modeX), this.getX((byte) 12) + 160, 55, 20);
        g.drawString("Fg", this.getX((byte) 12), 80, 20);
        g.drawString("Fr", this.getX((byte) 12) + 60, 80, 20);
        g.drawString("ma", this.getX((byte) 12) + 120, 80, 20);
        g.drawString("sinQ", this.getX((byte) 12) + 180, 80, 20);
        g.drawString(Settings.formatWithDecimal((float) PowerModel.getDrivingForce()), this.getX((byte) 12), 100, 20);
        g.drawString(Settings.formatWithDecimal((float) PowerModel.getGradeForce()), this.getX((byte) 12) + 60, 100, 20);
        g.drawString(Settings.formatWithDecimal((float) PowerModel.getInertialForce()), this.getX((byte) 12) + 120, 100, 20);
        g.drawString(Settings.formatToDecimals((float) Kinematics.slopeSine(), 2), this.getX((byte) 12) + 180, 100, 20);
        g.drawString(Settings.formatToDecimals((float) Kinematics.componentRatio(3), 2), this.getX((byte) 12) + 180, 125, 20);
        g.drawString(Settings.formatToDecimals((float) Kinematics.componentRatio(1), 2), this.getX((byte) 12) + 180, 150, 20);
        g.drawString(Settings.formatWithDecimal(PowerModel.getAverageSpeed()) + "W", this.getX((byte) 12), 175, 20);
        g.drawString(String.valueOf(PowerModel.getSlopeDegrees()) + "%", this.getX((byte) 12) + 100, 175, 20);
        g.drawString(String.valueOf(SensorSmoother.lastInterval), this.getX((byte) 12) + 170, 175, 20);
        g.drawString("|" + String.valueOf(SensorSmoother.minInterval), this.getX((byte) 12) + 200, 175, 20);
        g.drawString("Ar=" + Settings.formatToDecimals((float) PowerModel.getPowerOffset(), 3), this.getX((byte) 12), 200, 20);
        // Returning here also skips the battery blink and the calibration marker in this mode.
        return;
      } else {
        // Each frame starts from a white fill of the whole display, so nothing from the previous
        // frame remains.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, this.panelWidth, this.panelHeight);
        g.setColor(0x000000);
        // Connection mode 2 shows only the dominant-axis value and the moving time; the early
        // return skips speed, battery and calibration drawing.
        if (VeloComputerMidlet.getConnMode() == 2) {
          // Anchor 24 is TOP|RIGHT, so the icon's right edge sits getX(37) plus the centring
          // offset in from the display's right edge.
          g.drawImage(this.getIcon((byte) 9), this.panelWidth - this.getX((byte) 37) - this.panelOffsetX, this.getX((byte) 38), 24);
          this.cadenceOnlyLabel.setText(String.valueOf((int) DominantAxis.getDominantValue()));
          this.cadenceOnlyLabel.draw(g);
          this.movingTimeLabel.setText(Settings.formatElapsedTime(SensorData.getMovingTime()));
          this.movingTimeLabel.draw(g);
          return;
        }

        // Display mode 0 shows speed, acceleration and trip distance; every other mode except 2
        // takes the else branch with the average, maximum and power-mode values.
        if (RideCanvas.displayMode == 0) {
          float smoothedSpeed = Settings.convertDistance(SensorData.getSpeed());
          String speedStr = Settings.formatToDecimals(smoothedSpeed, 0);
          // A space is prepended when the whole-number text has fewer than two characters or the
          // speed is under 10, so a speed of 7.4 always gets one.
          if (speedStr.length() < 2 || smoothedSpeed < 10.0F) {
            speedStr = " " + speedStr;
          }
          this.speedLabel.setText(speedStr);
          // The first decimal digit goes into its own label, so the whole and fractional parts can
          // use different fonts and positions.
          this.speedDecimalLabel.setText(String.valueOf(Settings.firstDecimalDigit(smoothedSpeed, 1)));
          this.speedLabel.draw(g);
          this.speedDecimalLabel.draw(g);
          String unit = Settings.getUnits() == 0 ? "kmh" : "mph";
          this.unitLabel.setText(unit);
          this.unitLabel.draw(g);
          float smoothedAccel = Settings.convertDistance(SensorData.getSmoothedAccel());
          this.accelLabel.setText(Settings.formatWithDecimal(smoothedAccel));
          this.accelLabel.draw(g);
          this.unitPerSecLabel.draw(g);
          this.tripDistanceLabel.setText(Settings.formatDistance(SensorData.getMovingDistance()));
          this.tripDistanceLabel.draw(g);
          // The offset is tested first, so a value at or below it shows icon 1 even if it also
          // reaches the threshold, and values strictly between the two show no icon. With offset
          // -0.5 and threshold 0.5, -0.8 gives icon 1, 0.7 gives icon 0 and 0.2 gives none. The
          // test uses the unconverted acceleration.
          if (SensorData.getSmoothedAccel() <= Settings.getOffset()) {
            g.drawImage(this.getIcon((byte) 1), this.getX((byte) 24) + this.panelOffsetX, this.getX((byte) 25), 20);
          } else if (SensorData.getSmoothedAccel() >= Settings.getThreshold()) {
            g.drawImage(this.getIcon((byte) 0), this.getX((byte) 24) + this.panelOffsetX, this.getX((byte) 25), 20);
          }
        } else {
          // Icons 2 and 3 share the y value getX(2) and differ only in x.
          g.drawImage(this.getIcon((byte) 2), this.getX((byte) 0) + this.panelOffsetX, this.getX((byte) 2), 20);
          g.drawImage(this.getIcon((byte) 3), this.getX((byte) 1) + this.panelOffsetX, this.getX((byte) 2), 20);
          this.averageSpeedLabel.setText(Settings.formatValue(SensorData.getAverageSpeed()));
          this.averageSpeedLabel.draw(g);
          // An average below the current speed shows icon 0 and one above it shows icon 1, the
          // same icons as the acceleration test; equal values show none.
          if (SensorData.getAverageSpeed() < SensorData.getSpeed()) {
            g.drawImage(this.getIcon((byte) 0), this.getX((byte) 5) + this.panelOffsetX, this.getX((byte) 6), 20);
          } else if (SensorData.getAverageSpeed() > SensorData.getSpeed()) {
            g.drawImage(this.getIcon((byte) 1), this.getX((byte) 5) + this.panelOffsetX, this.getX((byte) 6), 20);
          }
          // Only the size of the gap is shown: speed 18 and average 21 give 3, and the icon above
          // shows the direction.
          this.diffLabel.setText(Settings.formatValue(Math.abs(SensorData.getSpeed() - SensorData.getAverageSpeed())));
          this.diffLabel.draw(g);
          g.drawImage(this.getIcon((byte) 4), this.getX((byte) 8) + this.panelOffsetX, this.getX((byte) 9), 20);
          this.maxSpeedLabel.setText(Settings.formatValue(SensorData.getMaxSpeed()));
          this.maxSpeedLabel.draw(g);
          // Power mode 0 shows odometerLabel, 1 shows powerLabel and gradeLabel on the same y, and
          // any other value shows cadenceLabel with the dominant-axis value.
          if (PowerModel.getPowerMode() == 0) {
            g.drawImage(this.getIcon((byte) 5), this.getX((byte) 12) + this.panelOffsetX, this.getX((byte) 13), 20);
            this.odometerLabel.setText(Settings.formatSpeed(SensorData.getDistance()));
            this.odometerLabel.draw(g);
          } else if (PowerModel.getPowerMode() == 1) {
            g.drawImage(this.getIcon((byte) 6), this.getX((byte) 12) + this.panelOffsetX, this.getX((byte) 13), 20);
            this.powerLabel.setText(String.valueOf(PowerModel.getAverageSpeed()));
            this.powerLabel.draw(g);
            g.drawImage(this.getIcon((byte) 7), this.getX((byte) 34) + this.panelOffsetX, this.getX((byte) 13), 20);
            this.gradeLabel.setText(String.valueOf(PowerModel.getSlopeDegrees()));
            this.gradeLabel.draw(g);
          } else {
            g.drawImage(this.getIcon((byte) 8), this.getX((byte) 12) + this.panelOffsetX, this.getX((byte) 13), 20);
            this.cadenceLabel.setText(String.valueOf((int) DominantAxis.getDominantValue()));
            this.cadenceLabel.draw(g);
          }
        }
        // Moving time is drawn in every layout except display mode 2; the connection-mode-2 path
        // draws it on its own.
        this.movingTimeLabel.setText(Settings.formatElapsedTime(SensorData.getMovingTime()));
        this.movingTimeLabel.draw(g);
        // The battery icon blinks: drawn on every other repaint
        if (batteryIconEnabled && batteryImage != null) {
          if (this.blinkState) {
            // The icon is centred on the whole display, not on the subclass layout.
            g.drawImage(batteryImage, (this.panelWidth - batteryImage.getWidth()) / 2, (this.panelHeight - batteryImage.getHeight()) / 2, 20);
          }
          this.blinkState = !this.blinkState;
        }
        // While calibrating, a red outline marks the top-left corner; drawRect with size 5 covers
        // 6 by 6 pixels.
        if (PowerModel.calibrating) {
          g.setColor(0xFF0000);
          g.drawRect(0, 0, 5, 5);
        }
      }
    } catch (Throwable throwable) {
    }
  }

  /**
   * Only the font pair is touched; the labels are not rebuilt here.
   */
  public final void refresh() {
    this.getFonts().evictFonts();
  }

  public static byte getPanelType() {
    return panelType;
  }

  /**
   * LayoutManager sets this when it selects a layout.
   */
  static void setPanelType(byte type) {
    // Only panels created by createPanel after this call use the new type.
    panelType = type;
  }

}
