#!/usr/bin/env bash
# Runs in generate-sources (pom.xml): puts the AARs' classes on the class paths, stages the sources that the
# build compiles (src/main/java less build/excluded-sources.txt, plus stubs/java and the protoc output) and
# makes R for the app and every library package with aapt2, as the resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"   # the build folder (pom.xml: build.dir)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes.jar and libs/*.jar into the class folder of their scope; res/ stays for aapt2.
unpack() { # $1 main|test, $2 class folder
  mkdir -p "$T/aars/$1" "$2/.aars"
  for aar in "$T/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aars/$1/$name"
    [ -f "$2/.aars/$name" ] && continue
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class'
    done
    touch "$2/.aars/$name"
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# 2. The sources that the build compiles (and the tests, staged the same way).
S="$T/staged/java"
rm -rf "$T/staged" && mkdir -p "$S"
cp -r src/main/java/. "$S/"
grep -v '^\s*\(#\|$\|test/\)' build/excluded-sources.txt | sed "s|^|$S/|" | tr '\n' '\0' | xargs -0 -r rm -f
mkdir -p "$T/staged/test" && cp -r src/test/java/. "$T/staged/test/"   # tests: lines "test/<path>" leave one out
{ grep '^test/' build/excluded-sources.txt || true; } | sed "s|^test/|$T/staged/test/|" | tr '\n' '\0' | xargs -0 -r rm -f
[ -d stubs/java ] && cp -r stubs/java/. "$S/"
[ -d stubs/server/java ] && cp -r stubs/server/java/. "$S/"   # the IM server replacement (stubs.server)
if [ -d src/main/proto ]; then
  chmod +x "$T/protoc/protoc"
  rm -rf "$T/proto-java" && mkdir -p "$T/proto-java"
  find src/main/proto -name '*.proto' -print0 | xargs -0 "$T/protoc/protoc" -Isrc/main/proto --java_out="$T/proto-java"
  cp -r -n "$T/proto-java/." "$S/"   # the tree's own message classes stand before the generated ones
fi

# 3. R: each library's res as an overlay, the app's res last; one R per package that has resources. The
#    app's assets go into the linked table too: Robolectric reads them from there.
A="$T/aapt"
mkdir -p "$A/lib"
overlays=() packages=()
for dir in "$T/aars/main"/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$A/lib/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$A/lib/$name.zip"
    overlays+=(-R "$A/lib/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$A/app.zip"
packages+=(com.dorlalor.im com.zenlenix com.lorrotor butterknife)
aapt2 link -o "$T/app.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$A/app.zip" --auto-add-overlay --java "$S" $([ -d src/main/assets ] && echo -A src/main/assets) \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# 4. What Robolectric loads as the app.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/app.ap_
android_custom_package=com.im
EOF
[ -d src/main/assets ] && echo "android_merged_assets=$PWD/src/main/assets" >> "$T/test-classes/com/android/tools/test_config.properties"
exit 0
