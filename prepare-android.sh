#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs, runs aapt over the app's and the
# AARs' resources (R classes and target/resources.ap_), compiles the scanner engine's native
# placeholder and makes the server stand-in's key pair.
set -euo pipefail
cd "$(dirname "$0")"
target=${1:-target}
mkdir -p "$target/classes" "$target/generated-sources/aapt" "$target/native" "$target/aar-unpacked"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qq -o "$dir/classes.jar" -d "$target/classes"
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages "$extra"

gcc -shared -fPIC -o "$target/native/libscanditsdk-android-4.3.0.so" stubs/native/scanditsdk_placeholder.c

if [ ! -f "$target/server-trust.jks" ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=rides.example" \
        -ext "SAN=dns:rides.example,dns:taxidispatch.example,dns:taxi-portal.example,dns:taxi-service.example,dns:taxi-dispatch.example,dns:fleet.example,dns:localhost,ip:127.0.0.1" \
        -keystore "$target/server-key.jks" -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias server -keystore "$target/server-key.jks" -storepass changeit \
        -file "$target/server.cer"
    keytool -importcert -alias server -file "$target/server.cer" \
        -keystore "$target/server-trust.jks" -storepass changeit -noprompt
fi
