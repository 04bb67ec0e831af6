#!/usr/bin/env bash
# Builds the stand-in for the fingerprint sensor and its SDK into a working folder that plays the
# Windows machine: C:/MorphoFingerSensor with the eleven libraries that AuthPOC2FingerPrintAPI
# loads (the ten SDK libraries are empty), conf/config.properties naming that folder, the folders
# e: and C:/temp that custom.Main's fixed paths resolve to, and two fingers to put on the sensor.
# Usage: build.sh WORKING_FOLDER JAVA_HOME
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
out=$1
jdk=$2
lib="$out/C:/MorphoFingerSensor"
mkdir -p "$lib" "$out/C:/temp" "$out/e:" "$out/conf" "$out/fingers"
for name in FreeImage ImageCompress MSVCIRTD msvcirt MSO100 MSO_SpUsb MSO_Sprs232 MSO_Nfiq MORPHO_SDK_IMAGE MORPHO_SDK; do
    gcc -shared -o "$lib/$name.dll" -x c /dev/null
done
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$lib/UIDAIFingerprintSensorAPI.dll" "$stubs/sensor.c" -lm
echo "dllDirectory=$(cd "$lib" && pwd)" > "$out/conf/config.properties"
gcc -O2 -Wall -o "$out/fingers/finger" "$stubs/finger.c" -lm
"$out/fingers/finger" 0 > "$out/fingers/finger1.pgm"
"$out/fingers/finger" 1 > "$out/fingers/finger2.pgm"
