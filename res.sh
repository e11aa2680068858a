#!/bin/bash
# Compiles the app's and the AARs' resources with aapt2 into target/resources.ap_, keeping the ids of src R.java.
set -e
fw=$1; t=${2:-target}; rm -rf $t/flat $t/generated-sources/r; mkdir -p $t/flat $t/generated-sources/r
pk=""
rm -rf $t/aar; mkdir -p $t/aar $t/classes; for f in $t/aars/*.aar; do a=$(basename $f .aar); unzip -qo $f -d $t/aar/$a; for j in $t/aar/$a/classes.jar $t/aar/$a/libs/*.jar; do [ -f $j ] && { unzip -qo $j -d $t/classes -x 'META-INF/*' || true; }; done; done
for d in $t/aar/*/; do
  a=$(basename $d)
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && aapt2 compile --dir $d/res -o $t/flat/$a.zip
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
python3 - $t <<'PY'
import re
out=[]; typ=None
for line in open('src/main/java/com/sylalin/sspostd/R.java'):
    m=re.search(r'class (\w+) \{',line)
    if m and m.group(1)!='R': typ=m.group(1)
    m=re.search(r'int (\w+) = (\d+);',line)
    if m:
        n=m.group(1).replace('_','.') if typ=='style' else m.group(1)
        out.append(f"com.sylalin.sspostd:{typ}/{n} = 0x{int(m.group(2)):08x}")
import sys
open(sys.argv[1]+'/stable-ids.txt','w').write('\n'.join(out)+'\n')
PY
aapt2 link -o $t/resources.ap_ -I $fw --manifest src/main/AndroidManifest.xml -A src/main/assets --java $t/generated-sources/r --extra-packages ${pk#:} --auto-add-overlay --stable-ids $t/stable-ids.txt $(ls $t/flat/*.zip | grep -v app.zip | sed 's/^/-R /') -R $t/flat/app.zip
rm $t/generated-sources/r/com/sylalin/sspostd/R.java
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $t)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sylalin.sspostd
P
