#!/bin/bash
# Run by Maven (generate-sources) after it copies the AARs to target/aar: unpacks them, puts their
# classes into target/classes, and compiles src/main/res with each AAR's res through Debian's aapt
# into R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
for aar in $t/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
        fi
    done
    # AndroidX core and coordinatorlayout 1.0.0 res copy the support ones and clash with them
    case ${d##*/} in core-1.0.0 | coordinatorlayout-1.0.0) continue ;; esac
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
done
packages=android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview
packages=$packages:android.support.coordinatorlayout:com.google.android.gms.base
packages=$packages:com.google.android.gms.common:androidx.core:androidx.coordinatorlayout
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $packages
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=opus.converter.to.mp3
END
