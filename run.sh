#!/usr/bin/env bash
# Starts the MIDlet in MicroEmulator's window on a 240x320 phone, with BlueCove's emulated
# Bluetooth radio and the wheel sensor stand-in; what it started ends when the window closes.
# Settings for the stand-ins go in JAVA_OPTS, e.g. JAVA_OPTS="-Dsensor.speed=25 -Dsensor.cadence=90".
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
java -cp "$CP" com.intel.bluetooth.emu.EmuServer &
RADIO=$!
trap 'kill $SENSOR $RADIO 2>/dev/null' EXIT
sleep 3
java $BT $JAVA_OPTS -cp "$CP" wheel.WheelSensor &
SENSOR=$!
java $BT $JAVA_OPTS -cp "$CP" org.microemu.app.Main --appclassloader system \
    --device device/phone240x320.xml --impl org.microemu.cldc.file.FileSystem \
    somo.phone.core.VeloComputerMidlet
