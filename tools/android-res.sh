#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin), from the module's base directory.
# In:  src/main/java, stubs/java; tools/out.txt (stays out of the build)
#      target/aar/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar)
#      target/android-link/android-all-*.jar (framework to link against, see pom)
# Out: the sources to compile in target/src; AAR classes unzipped into target/classes; R.java for the app
#      and every AAR package in target/generated-sources/r; compiled resources in target/resources.ap_.
set -euo pipefail
T=target; A=$T/aar; F=$T/aar-flat
rm -rf $T/src; mkdir -p $T/src
rsync -a --exclude-from=tools/out.txt src/main/java/ $T/src/
rsync -a stubs/java/ $T/src/
ANDROID_JAR=$(ls $T/android-link/android-all-*.jar | head -1)
x() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ]; }   # unzip exits 11 when a name pattern matched nothing
if [ ! -f $T/aar-done ] || [ -n "$(find $A -newer $T/aar-done -name '*.aar')" ]; then
rm -rf $F; mkdir -p $F $T/classes
for aar in $A/support-*.aar $(ls $A/*.aar | grep -v /support-); do   # androidx core's copies of shared classes win
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  x "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt -d "$d"
  # keep META-INF/*.kotlin_module: kotlinc needs them to see top-level/extension functions (viewModelScope...)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || x "$j" -x 'META-INF/MANIFEST.MF' '*module-info.class' -d $T/classes; done
  [ -d "$d/res" ] || continue
  [[ $d != */media-1.* ]] || continue             # androidx.media's notification resources crash Debian's aapt2 link; nothing here uses them
  v=$d/res/values/values.xml                      # Debian's aapt2 (Android 10) has no <macro>: inline them (material >= 1.9)
  if [ -f "$v" ] && grep -q '<macro ' "$v"; then
    sed -nE 's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' "$v" > $T/macros.sed
    echo '/<macro /d' >> $T/macros.sed
    grep -rl --include='*.xml' -e '@macro/' -e '<macro ' "$d/res" | xargs sed -i -E -f $T/macros.sed
  fi
  aapt2 compile --dir "$d/res" -o "$F/$(basename "$d").zip"
done
touch $T/aar-done
fi
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt2 compile --dir src/main/res -o $T/app-res.zip
packages=$(for m in $A/*/AndroidManifest.xml; do [ -s "${m%/*}/R.txt" ] && sed -nE 's/.*package="([^"]+)".*/\1/p' "$m"; done | sort -u | paste -sd:)  # an R class only for AARs that have symbols
rm -f $T/resources.ap_
aapt2 link -o $T/resources.ap_ -I "$ANDROID_JAR" --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay ${packages:+--extra-packages $packages} \
  $(for f in $F/*.zip; do printf -- '-R %s ' "$f"; done) $T/app-res.zip 2> $T/aapt2-link.log \
  || { cat $T/aapt2-link.log >&2; exit 1; }
