/*
 * Persists settings in two MIDP record stores, SOMOSETTINGS and SOMOCONNECTION, each holding one
 * record at id 1 made of UTF strings in a fixed order. loadSettings parses the strings and pushes
 * the values into the static Settings, SensorData, PowerModel and DominantAxis classes. The
 * connection address and name stay in this object. saveSettings writes the same fields in the same
 * order, so a field added to one method must go in at the same position in the other, and each
 * store is closed in a finally block.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {

  /**
   * Held here rather than in Settings; null means unset and is stored as the text "null".
   */
  private String connectionAddress;
  private String connectionName;

  /**
   * Empty strings until loadSettings or a setter replaces them; an empty value is saved as an
   * empty string, not as "null".
   */
  public SettingsStore() {
    this.connectionAddress = "";
    this.connectionName = "";
  }

  /**
   * A store that does not exist is skipped and the current values are kept; the two stores are
   * read one after the other.
   */
  public final void loadSettings() throws RecordStoreException {

    if (hasRecordStore("SOMOSETTINGS")) {

      // Reached only after hasRecordStore found the store, so the create flag adds no empty store
      // here; getRecord(1) still throws a RecordStoreException if record 1 is absent.
      RecordStore rs = RecordStore.openRecordStore("SOMOSETTINGS", true);
      byte recordBytes[] = rs.getRecord(1);
      ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
      DataInputStream dis = new DataInputStream(bais);

      try {

        // Values are applied as each one is parsed, so an error part way through leaves the
        // earlier ones set. A malformed number throws a runtime exception that is not converted;
        // it leaves the method after the store is closed.
        Settings.setScale(Float.parseFloat(dis.readUTF()));
        Settings.setThreshold(Float.parseFloat(dis.readUTF()));
        Settings.setTimeout(Integer.parseInt(dis.readUTF()));
        Settings.setOffset(Float.parseFloat(dis.readUTF()));

        // Any exception while reading or building the threshold table is ignored and the previous
        // model stays; reading carries on with the next string.
        try {
          Settings.setModel(new ThresholdTable(dis.readUTF()));
        } catch (Exception e) {
          // ignore
        }

        try {
          Settings.setCadenceZones(new CadenceZones(dis.readUTF()));
        } catch (Exception e) {
          // ignore
        }

        Settings.setFilterAlpha(Float.parseFloat(dis.readUTF()));
        Settings.setSmoothFactor(Float.parseFloat(dis.readUTF()));
        // The total distance is kept in this record with the calibration values, so it persists
        // only when saveSettings runs.
        SensorData.setDistance(Float.parseFloat(dis.readUTF()));
        Settings.setLowBatteryAlertMinutes(Integer.parseInt(dis.readUTF()));

        dis.close();
        bais.close();

      } catch (IOException e) {
        // A record shorter than expected ends in an EOFException, which is rethrown as a
        // RecordStoreException; the connection store is then not read.
        throw new RecordStoreException(e.getMessage());
      } finally {
        rs.closeRecordStore();
      }
    }

    if (hasRecordStore("SOMOCONNECTION")) {

      RecordStore recordStore = RecordStore.openRecordStore("SOMOCONNECTION", true);
      byte[] recordBytes = recordStore.getRecord(1);
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordBytes);
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      try {
        Settings.setUnits(Integer.parseInt(dataInputStream.readUTF()));
        Settings.setWheelCircumference(Integer.parseInt(dataInputStream.readUTF()));
        Settings.setSampleInterval(Integer.parseInt(dataInputStream.readUTF()));
        // fadeRatio is assigned directly, with no setter.
        Settings.fadeRatio = Float.parseFloat(dataInputStream.readUTF());

        // A stored "null" string stands for a missing value
        this.connectionAddress = dataInputStream.readUTF();
        // Because of equalsIgnoreCase, a stored "NULL" also becomes null.
        if (this.connectionAddress.equalsIgnoreCase("null")) {
          this.connectionAddress = null;
        }
        this.connectionName = dataInputStream.readUTF();
        if (this.connectionName.equalsIgnoreCase("null")) {
          this.connectionName = null;
        }

        // "1" turns sound on; any other number turns it off.
        Settings.setSoundOn(Integer.parseInt(dataInputStream.readUTF()) == 1);
        Settings.setDisplayLayout(Byte.parseByte(dataInputStream.readUTF()));

        // A stored data folder marks it as asked for, and "null" does not.
        String dataFolder = dataInputStream.readUTF();
        if (dataFolder.equalsIgnoreCase("null")) {
          dataFolder = null;
          Settings.setDataFolderAsked(false);
        } else {
          Settings.setDataFolderAsked(true);
        }
        Settings.setDataFolder(dataFolder);

        Settings.setLogOn(Integer.parseInt(dataInputStream.readUTF()) == 1);
        Settings.setExternalSounds(Integer.parseInt(dataInputStream.readUTF()) == 1);

        PowerModel.setPowerMode(Byte.parseByte(dataInputStream.readUTF()));
        PowerModel.setTerrainType(Byte.parseByte(dataInputStream.readUTF()));
        PowerModel.setRiderMass(Integer.parseInt(dataInputStream.readUTF()));
        PowerModel.setBikeMass(Integer.parseInt(dataInputStream.readUTF()));
        PowerModel.setSmoothingFactor(Double.parseDouble(dataInputStream.readUTF()));
        PowerModel.setPowerOffset(Double.parseDouble(dataInputStream.readUTF()));
        PowerModel.setSamplePeriod(Integer.parseInt(dataInputStream.readUTF()));
        PowerModel.setEfficiency(Double.parseDouble(dataInputStream.readUTF()));
        PowerModel.setRollingFactor(Double.parseDouble(dataInputStream.readUTF()));

        DominantAxis.setSmoothing(Float.parseFloat(dataInputStream.readUTF()));

        dataInputStream.close();
        byteArrayInputStream.close();
      }
      catch (IOException ex) {
        throw new RecordStoreException(ex.getMessage());
      } finally {
        recordStore.closeRecordStore();
      }
    }
  }

  /**
   * listRecordStores returns null when the suite owns no stores, and the loop condition guards
   * that; the name must match exactly, case included.
   */
  private static boolean hasRecordStore(String name) {
    String[] allRecordStores = RecordStore.listRecordStores();
    boolean flag = false;
    for (int i = 0; allRecordStores != null && i < allRecordStores.length; ++i) {
      if (allRecordStores[i].equals(name)) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  public final String getConnectionAddress() {
    return this.connectionAddress;
  }

  public final String getConnectionName() {
    return this.connectionName;
  }

  /**
   * The first store is written completely before the second is opened; an error in the first
   * throws before the second is touched.
   */
  public final void saveSettings() throws RecordStoreException {


    RecordStore recordStore = RecordStore.openRecordStore("SOMOSETTINGS", true);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {
      dataOutputStream.writeUTF(String.valueOf(Settings.getScale()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getThreshold()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getTimeout()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getOffset()));
      // Written with toString and read back through the constructors that take this string; a null
      // model here throws and is rethrown as a RecordStoreException.
      dataOutputStream.writeUTF(Settings.getModel().toString());
      dataOutputStream.writeUTF(Settings.getCadenceZones().toString());
      dataOutputStream.writeUTF(String.valueOf(Settings.getFilterAlpha()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getSmoothFactor()));
      dataOutputStream.writeUTF(String.valueOf(SensorData.getDistance()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getLowBatteryAlertMinutes()));
      byte[] recordBytes = byteArrayOutputStream.toByteArray();
      // A new store has no records, so addRecord creates the first one, which gets id 1, the id
      // loadSettings reads; later saves overwrite record 1.
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(recordBytes, 0, recordBytes.length);
      } else {
        recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
      }
      dataOutputStream.close();
      byteArrayOutputStream.close();
    } catch (Exception ex) {
      throw new RecordStoreException(ex.getMessage());
    } finally {
      recordStore.closeRecordStore();
    }

    recordStore = RecordStore.openRecordStore("SOMOCONNECTION", true);
    byteArrayOutputStream = new ByteArrayOutputStream();
    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    try {

      dataOutputStream.writeUTF(String.valueOf(Settings.getUnits()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getWheelCircumference()));
      dataOutputStream.writeUTF(String.valueOf(Settings.getSampleInterval()));
      dataOutputStream.writeUTF(String.valueOf(Settings.fadeRatio));
      // Nulls are written as the text "null", matching the check on the load side.
      dataOutputStream.writeUTF(this.connectionAddress != null ? this.connectionAddress : "null");
      dataOutputStream.writeUTF(this.connectionName != null ? this.connectionName : "null");
      dataOutputStream.writeUTF(Settings.isSoundOn() ? "1" : "0");
      dataOutputStream.writeUTF(String.valueOf(Settings.getDisplayLayout()));
      dataOutputStream.writeUTF(Settings.getDataFolder() != null ? Settings.getDataFolder() : "null");
      dataOutputStream.writeUTF(Settings.isLogOn() ? "1" : "0");
      dataOutputStream.writeUTF(Settings.isExternalSounds() ? "1" : "0");

      dataOutputStream.writeUTF(String.valueOf(PowerModel.getPowerMode()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getTerrainType()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getRiderMass()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getBikeMass()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getSmoothingFactor()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getPowerOffset()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getSamplePeriod()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getEfficiency()));
      dataOutputStream.writeUTF(String.valueOf(PowerModel.getRollingFactor()));

      dataOutputStream.writeUTF(String.valueOf(DominantAxis.getSmoothing()));

      byte[] recordBytes = byteArrayOutputStream.toByteArray();
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(recordBytes, 0, recordBytes.length);
      } else {
        recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
      }

      dataOutputStream.close();
      byteArrayOutputStream.close();
    }
    catch (Exception ex) {
      throw new RecordStoreException(ex.getMessage());
    } finally {
      recordStore.closeRecordStore();
    }
  }

  /**
   * Kept only in memory until saveSettings runs.
   */
  public final void setConnectionAddress(String address) {
    this.connectionAddress = address;
  }

  public final void setConnectionName(String name) {
    this.connectionName = name;
  }
}
