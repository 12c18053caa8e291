#!/usr/bin/env bash
# Android glue for the plain Maven build (run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin wrote the AAR lists target/aar/{main,test}.txt).
#  1. AAR classes.jar (+ libs/*.jar): main -> target/classes, test-only -> target/test-classes
#  2. aapt (v1): R.java for the app and every AAR package + target/resources.ap_
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
#  4. self-signed TLS key/trust stores for the server replacement (target/tls)
# Needs: apt-get install -y aapt android-framework-res unzip ; keytool (JDK) on PATH.
set -euo pipefail
base=${1:?project basedir}
target=${2:?build directory}
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/r

rm -rf "$gen" && mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"

# Unpack every AAR listed by dependency:build-classpath and extract its jars into an output
# directory that Maven already puts on the (test) class path; remember res/ and the manifest
# package for aapt (the AAR's classes reference <package>.R, which aapt must generate).
res=(-S "$base/src/main/res")   # first -S wins: app resources override library ones
pkgs=()
n=0
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  for aar in $(tr ':' ' ' < "$target/aar/$scope.txt"); do
    n=$((n + 1)); d=$target/aar/$scope/$n-$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$classes"
    done
    [ $scope = test ] && continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# aapt v1 cannot read android-all: compile against Debian's framework-res.apk (API 29).
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res[@]}" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

# The three keys that Robolectric 4.18.1 reads.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$(grep -o '[[:space:]]package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
EOF

tls=$target/tls
if [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
    -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias localhost -keystore "$tls/server.p12" -storepass changeit \
    -file "$tls/server.pem"
  keytool -importcert -noprompt -alias localhost -file "$tls/server.pem" \
    -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit
fi
