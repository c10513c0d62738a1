/*
 * Drives a two-stage Bluetooth search and hands the chosen serial-port service to the midlet.
 * start clears the devices and services vectors and launches an inquiry; deviceDiscovered fills
 * devices, and inquiryCompleted either reports an error or lists them. Choosing a device starts a
 * service search for serviceUuid; servicesDiscovered fills services, and serviceSearchCompleted
 * either connects straight to the first record or lists the records for selection. List rows are
 * appended in vector order, so a row index doubles as the vector index.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import somo.phone.core.VeloComputerMidlet;

public final class DeviceSearchScreen extends List
  implements DiscoveryListener, CommandListener {

  private final Command connectCommand;

  private final Command selectCommand;

  private final Command viewLogCommand;

  private final Command backCommand;

  private VeloComputerMidlet midlet;
  
  // --------------------------------------------------------------------------

  private static final UUID SPP_UUID =
    new UUID(0x1101L);

  // --------------------------------------------------------------------------

  private Vector devices  = new Vector();

  private Vector services = new Vector();

  private LogSink logger;

  private UUID serviceUuid;

	private boolean autoConnect;

  // --------------------------------------------------------------------------

  public DeviceSearchScreen() {
    // IMPLICIT means choosing a row fires whichever select command is set, which the screen
    // switches between connectCommand and selectCommand.
    super("BT Connection", List.IMPLICIT);
    setFitPolicy(TEXT_WRAP_ON);
    connectCommand = new Command("Connect", Command.SCREEN, 0);
    selectCommand = new Command("Select"  , Command.SCREEN, 0);
    backCommand = new Command("Back", Command.BACK, 0);
    viewLogCommand = new Command("ViewLog", Command.SCREEN, 1);

    setCommandListener(this);
  }

  public final void start(VeloComputerMidlet midlet, LogSink logger,
		  								            boolean autoConnect) throws IOException {
    // logging is disabled and the first service found is always used
    this.midlet  = midlet;
    this.logger = null;
    if(this.logger == null)
    {
    	this.removeCommand(viewLogCommand);
    }
    else
    {
    	this.addCommand(viewLogCommand);
    }
    // Service searches only ask for records carrying the Serial Port Profile UUID 0x1101.
    this.serviceUuid = SPP_UUID;
    this.autoConnect = true;
    // Fresh vectors keep results of an earlier search from shifting the row-to-element indices.
    devices   = new Vector();
    services  = new Vector();
    startInquiry();
  }

  private void startInquiry() {
    deleteAll();

    setTicker(new Ticker("Searching for devices"));
    removeCommand(selectCommand);
    removeCommand(backCommand);
    // With no select command set, tapping a row while the inquiry runs does nothing.
    setSelectCommand(null);

    try {
      LocalDevice localDevice  = LocalDevice.getLocalDevice();
      localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);

      DiscoveryAgent discoveryAgent = localDevice.getDiscoveryAgent();
      // GIAC is the general inquiry; the call returns at once and results come back through
      // deviceDiscovered and inquiryCompleted on this listener.
      discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
    } catch (IOException e) {
      logMessage("Error searching for devices (" + e.toString() + ")");
      // rethrow never returns normally; the throw only gives the method an exit path, and the
      // original IOException reaches the caller unwrapped.
      throw rethrow(e);
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == connectCommand) {
      // Works only because showList appended device names in the same order as devices; with no
      // row selected the index is -1 and elementAt throws.
      int selectedIndex = getSelectedIndex();
      RemoteDevice selectedDevice =
                 (RemoteDevice) devices.elementAt(selectedIndex);

      deleteAll();
      setSelectCommand(null);
      removeCommand(backCommand);

      // May block while the remote device is asked for its name.
      String deviceName = deviceName(selectedDevice);

      setTicker(
          new Ticker("Searching for services on device " + deviceName));
      UUID searchUUIDSet[] = new UUID[1];

      searchUUIDSet[0] = serviceUuid;
      try {
        DiscoveryAgent discoveryAgent =
          LocalDevice.getLocalDevice().getDiscoveryAgent();
        // A null attribute set requests only the default attributes, and the returned transaction
        // ID is not kept.
        discoveryAgent.searchServices(null, searchUUIDSet, selectedDevice,
                                      this);
      } catch (BluetoothStateException e) {
        String str =
          "Error, could not perform service search: '" + e + e.toString() + "\n";

        logMessage(str);
        reportError(str);
        // On failure the midlet is told and the list stays cleared.
        return;
      }

      //The program then continues, while the agent searches the target Bluetooth device.
      //When the search is complete, a call is made to DiscoveryListener.serviceSearchCompleted

    } else if (command == selectCommand) {
      int serviceListIndex = getSelectedIndex();
      ServiceRecord serviceRecord =
        (ServiceRecord) services.elementAt(serviceListIndex);

      // Rows were appended from services in order, so the selected index picks the matching
      // record.
      connectToRecord(serviceRecord);
    } else if (command == viewLogCommand) {
    	midlet.viewLogScreen();
    } else if (command == backCommand) {
    	logMessage("aborting device/service selection");
    	midlet.searchAborted();
    }
  }

  /**
   * Log a message to the debug log.
   *
   * @param message the message
   */
  private void logMessage(final String message) {
    if (logger != null) {
    	logger.log(message);
    }
  }

  /**
   * False means the master role is not required.
   */
  private void connectToRecord(final ServiceRecord serviceRecord) {
    String connectURL = serviceRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    String deviceName = deviceName(serviceRecord.getHostDevice());

    midlet.urlDiscovered(connectURL, deviceName);
  }

  // --------------------------------------------------------------------------

  public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
    logMessage("--- DEVICE DISCOVERED ---");
    logMessage("Device class = " + deviceClass);

    String address = device.getBluetoothAddress();
    logMessage("Device address = " + address);

    devices.addElement(device);
  }

  /**
   * Starts with the Bluetooth address so a failed name lookup still yields a usable label; passing
   * true makes the stack ask the remote device rather than use a cached name.
   */
  private String deviceName(final RemoteDevice device) {
    String deviceName = device.getBluetoothAddress();

    try {
      deviceName = device.getFriendlyName(true);
    } catch (IOException e) {
      logMessage("Could not retrieve friendly name of Device " +
                            deviceName + "\n Error: " +
                            e.toString());
    }
    return deviceName;
  }

  /**
   * Can be called several times in one search; every record in each batch is appended, so services
   * holds the full result.
   */
  public final void servicesDiscovered(int transID,
									                         ServiceRecord[] servRecord) {
    logMessage("\n --- SERVICES DISCOVERED ---");

    for (int i = 0; i < servRecord.length; i++) {
      ServiceRecord record = servRecord[i];
      String deviceName = deviceName(record.getHostDevice());
      String serviceRecordName = record.toString();

      logMessage("(" + i + ")Service for Device " + deviceName + " = " +
                 serviceRecordName);

      services.addElement(record);
    }
  }

  public final void serviceSearchCompleted(int transID, int respCode) {
	logMessage("\n--- SERVICE COMPLETED ---");
    String result = null;

    switch (respCode) {
      case SERVICE_SEARCH_COMPLETED:
        result = "SERVICE_SEARCH_COMPLETED";

        logMessage("Response = " + result);
        // autoConnect is always true after start, so a completed search connects to the record at
        // index 0 without showing the list.
        if (autoConnect) {
          ServiceRecord serviceRecord =
            (ServiceRecord) services.elementAt(0);

          connectToRecord(serviceRecord);
          break;
        } else {
          showList(2);
        }
        break;

      case SERVICE_SEARCH_NO_RECORDS:
        result = "SERVICE_SEARCH_NO_RECORDS";

        logMessage("Response = " + result);
        reportError(result);
        break;

      case SERVICE_SEARCH_DEVICE_NOT_REACHABLE:
        result = "SERVICE_SEARCH_DEVICE_NOT_REACHABLE";

        logMessage("Response = " + result);
        reportError(result);
        break;

      case SERVICE_SEARCH_TERMINATED:
        result = "SERVICE_SEARCH_TERMINATED";

        logMessage("Response = " + result);
        reportError(result);
        break;

      case SERVICE_SEARCH_ERROR:
        result = "SERVICE_SEARCH_ERROR";

        logMessage("Response = " + result);
        reportError(result);
        break;
    }
    // Back is added on every outcome, including after an automatic connect or an unlisted response
    // code, which leaves result null.
    addCommand(backCommand);
  }


  public final void inquiryCompleted(int discType) {
    logMessage("--- INQUIRY COMPLETED ---");

    // An unknown discType leaves the label empty, giving a message such as "No Devices found ()".
    String result = "";
    switch (discType) {
      case INQUIRY_COMPLETED:
        result = "INQUIRY_COMPLETED";
        break;

      case INQUIRY_TERMINATED:
        result = "INQUIRY_TERMINATED";
        break;

      case INQUIRY_ERROR:
        result = "INQUIRY_ERROR";
        break;
    }
    logMessage("discType = " + discType + " = " + result);

    // Devices found before an INQUIRY_ERROR or INQUIRY_TERMINATED are still listed; only an empty
    // vector is reported as an error.
    if (devices.isEmpty()) {
      String str =
        "No Devices found (" + result + ")";

      reportError(str);
    } else {
      showList(1);
    }
  }

  private void reportError(String err) {
    midlet.errorOccuredDuringConnectionSearch(err);
  }

  private void showList(int hint) {
    deleteAll();

    // show devices (1) or services
    if (hint == 1) {
      setTitle("Devices");

      Enumeration ade = devices.elements();
      while (ade.hasMoreElements()) {
        RemoteDevice remoteDevice = (RemoteDevice) ade.nextElement();

        String deviceName = deviceName(remoteDevice);
        // Appending in Enumeration order keeps row i bound to devices element i.
        append(deviceName, null);
      }

      setTicker(null);
      setSelectCommand(connectCommand);
      addCommand(backCommand);
    } else {
      setTitle("Services");
      setTicker(null);

      Enumeration ase = services.elements();
      while (ase.hasMoreElements()) {
        ServiceRecord serviceRecord = (ServiceRecord) ase.nextElement();
        String serviceRecordName = serviceRecord.toString();

        append(serviceRecordName, null);
      }
      setSelectCommand(selectCommand);
      addCommand(backCommand);
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the same Throwable object is thrown even when it is checked; at
    // the call site T is inferred as RuntimeException.
    throw (T) thrown;
  }
}
