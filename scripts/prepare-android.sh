#!/usr/bin/env bash
# Does for the Maven build what Android's own build would: takes each AAR (copied to
# target/aar by pom.xml) apart into classes and res/, links the app's resources against
# them with Debian's aapt into R.java and target/resources.ap_, and writes the config that
# tells Robolectric where the manifest and resources are. It also makes the certificate of
# the support server stand-in (stubs/server) and a hosts file that points the app's server
# name at this machine.
# Usage: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
package=tr.com.pelvedor.mobilesecurity.batterysaver

rm -rf "$target/aar-classes" "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/aar-classes" "$target/aar-res" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

res=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" classes.jar -d "$target/aar-res/$name"
    unzip -q -o "$target/aar-res/$name/classes.jar" -d "$target/aar-classes"
    if unzip -q -o "$aar" 'res/*' -d "$target/aar-res/$name" 2>/dev/null; then
        res+=(-S "$target/aar-res/$name/res")
    fi
    # A library whose R.txt lists resources reads them through an R class of its own package.
    if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
        packages+=("$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
    fi
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
EOF

echo "127.0.0.1 support.example localhost" > "$target/hosts"
if [ ! -f "$target/support.p12" ]; then
    keytool -genkeypair -alias support -keyalg RSA -keysize 2048 -validity 3650 -dname CN=support.example \
        -ext SAN=dns:support.example -storetype PKCS12 -keystore "$target/support.p12" -storepass changeit \
        > /dev/null 2>&1
fi
