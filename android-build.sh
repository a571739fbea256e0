#!/usr/bin/env bash
# Unpacks the AARs and jars that the pom resolved from android-deps.txt into target/classes,
# links the app's and the AARs' resources with aapt into target/resources.ap_ (read by
# Robolectric) and compiles the generated R classes.
set -euo pipefail
cd "$(dirname "$0")"
d=target/dependency c=target/classes g=target/gen
rm -rf $g target/aar && mkdir -p $c $g target/aar
res=() pkgs=()
for f in $d/*.aar; do
  x=target/aar/$(basename $f .aar)
  unzip -qo $f -d $x
  unzip -qo $x/classes.jar -d $c
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml))
  [ -d $x/res ] || continue
  res+=(-S $x/res)
  # aapt 10 reads neither <id name=.../> nor android:lStar (API 31)
  v=$x/res/values/values.xml
  [ -f $v ] && sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $v
done
for f in $d/*.jar; do unzip -qo $f -d $c; done
aapt package -f -m -J $g -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/resources.ap_
javac -nowarn -d $c $(find $g -name '*.java')
