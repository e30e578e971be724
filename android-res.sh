#!/usr/bin/env bash
# Build helper run by Maven (exec-maven-plugin, generate-sources), after maven-dependency-plugin
# copied every AAR to target/aar-files/{main,test}.
#  0. unzips each AAR (classes.jar, libs/, res/, AndroidManifest.xml, R.txt) to target/aar/{main,test}/NAME;
#  1. puts their classes on the class path by extracting classes.jar (+ libs/*.jar) into
#     target/classes (compile+runtime AARs) or target/test-classes (test-only AARs);
#  2. runs aapt over src/main/res + the AARs' res folders: R.java for com.fenlazo (the app), the
#     extra package(s) given as $3, and every AAR package that has resources; and the
#     resource apk that Robolectric loads (android_resource_apk).
# Usage: android-res.sh <basedir> <build-dir> <extra-packages, colon separated>
set -euo pipefail
shopt -s nullglob
BASE=$1 OUT=$2 EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aar

# 0. unzip the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
for scope in main test; do
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    d=$AARS/$scope/$(basename "$aar" .aar)
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || [ $? -eq 11 ]
    fi
  done
done

# 1. AAR classes onto the class paths
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  mkdir -p "$dest"
  for jar in "$AARS/$scope"/*/classes.jar "$AARS/$scope"/*/libs/*.jar; do
    unzip -qo "$jar" -d "$dest"
  done
done

# 2. resources
res_args=(-S "$BASE/src/main/res")
pkgs=$EXTRA
for dir in "$AARS"/main/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  # Only libraries whose code may read their own R need an R class: non-empty R.txt (or no R.txt but res/).
  if [ -s "$dir/R.txt" ] || { [ ! -e "$dir/R.txt" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; }; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs=${pkgs:+$pkgs:}$pkg
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # AARs are built for aapt2; make their values/*.xml digestible for aapt (v1) + API 29 framework-res:
    #  - <id name="x"/>                     -> <item type="id" name="x"/>
    #  - <attr format=".." name="android:x"> -> <attr name="android:x">  (no redefinition of framework attrs)
    #  - drop android:lStar (API 31, unknown to the Debian framework-res.apk; used by core >= 1.7)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
      s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
      s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
      s#\s*<attr\s+name="android:lStar"\s*/>##g;
    ' {} +
    res_args+=(-S "$dir/res")
  fi
done

gen=$OUT/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  --custom-package com.fenlazo \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  ${pkgs:+--extra-packages "$pkgs"} \
  -J "$gen" \
  -F "$OUT/app-resources.ap_"
# android:lStar was dropped above, so the styleable index field core's ColorStateListInflaterCompat
# reads is missing (NoSuchFieldError): alias <Styleable>_android_lStar to <Styleable>_lStar.
find "$gen" -name R.java -exec perl -0pi -e '
  my @m; push @m, [$1, $2] while /public static (?:final )?int (\w+)_lStar\s*=\s*(\w+);/g;
  for my $p (@m) {
    my ($s, $v) = @$p;
    next if /\b\Q$s\E_android_lStar\b/;
    s/(public static (?:final )?int \Q$s\E_lStar\s*=\s*\w+;)/$1\n        public static final int ${s}_android_lStar = $v;/;
  }' {} +
echo "aapt: R for app + ${pkgs//:/ }"
