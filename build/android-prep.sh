#!/usr/bin/env bash
# Puts the classes of each AAR on the class path and makes R (and target/resources.ap_) with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar $t/generated-sources/r
for f in $t/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res -S $t/aar/com.android.support.appcompat-v7-28.0.0/res \
    -S $t/aar/com.android.support.support-compat-28.0.0/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages com.dorlavan.shared_lib:android.support.v7.appcompat:android.support.compat
