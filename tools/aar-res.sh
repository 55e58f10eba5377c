#!/usr/bin/env bash
# Resource build for Maven, which puts no AAR on a class path: unpacks the AARs that
# maven-dependency-plugin copied to target/aar (and target/aar-test), puts their classes.jar on the
# class path, mends their res/ for aapt v1 and the API 29 framework-res.apk, then makes R (-J) and the
# resource package that Robolectric reads (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target U=target/aar-unpacked FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$U" "$T/generated-sources/r" && mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$U/ids/values"
for f in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$U/$n"
  case $n in refresh-*) java -cp "$T/jetifier/*" tools/Jetify.java "$f" "$U/$n.aar"; f=$U/$n.aar;; esac
  unzip -qo "$f" -d "$U/$n"
  case $f in */aar-test/*) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in "$U/$n"/classes.jar "$U/$n"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done
# aapt v1 reads neither -v30+ folders nor <id name=".."/>, nor a format= on an android: attr in a styleable.
find "$U" -path '*/res/*' -maxdepth 3 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -prune -exec rm -rf {} +
find "$U" -path '*/res/values*/*.xml' -exec perl -pi -e 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
# Library layouts may name an @id before its @+id: declare them all first.
{ echo '<resources>'; grep -rhoE '@\+id/[A-Za-z0-9_]+' "$U"/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'; echo '</resources>'; } > "$U/ids/values/ids.xml"
# Consumers before their dependencies; androidx.cardview keeps the first commit's own R.
order="material appcompat appcompat-resources refresh-header-radar refresh-layout-kernel"
res=(-S src/main/res); pkgs=()
for n in $order $(ls "$T/aar" | sed 's/\.aar$//'); do
  case " ${seen:-} " in *" $n "*) continue;; esac; seen="${seen:-} $n"
  [ -d "$U/$n/res" ] && res+=(-S "$U/$n/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$U/$n/AndroidManifest.xml" | head -n 1)
  [ -s "$U/$n/R.txt" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" -S "$U/ids" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenvara.antilost\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
