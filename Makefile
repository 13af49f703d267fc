SHELL = bash
PKG = ru/ixtania/mobile/schastieestv2
R = src/main/java/$(PKG)/R.java
# type, name and id of each field of an R.java
IDS = awk -F'[ =;]+' '/ class /{t=$$(NF-1)} /0x/{print t, $$(NF-2), $$(NF-1)}'

all: target/classes/$(PKG)/BuildConfig.class target/app.ap_

target/classes/$(PKG)/BuildConfig.class: $(wildcard src/main/java/$(PKG)/*.java)
	javac -d target/classes $^

target/app.ap_: src/main/AndroidManifest.xml $(R) $(shell find src/main/res)
	rm -rf target/res target/gen && mkdir -p target/gen && cp -r src/main/res target/res
	$(IDS) $(R) | awk 'BEGIN{print "<resources>"} {if($$1=="style")gsub("_",".",$$2); print "<public type=\""$$1"\" name=\""$$2"\" id=\""$$3"\"/>"} END{print "</resources>"}' >target/res/values/public.xml
	aapt package -f -M src/main/AndroidManifest.xml -S target/res -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F $@

test: all
	@p=0 f=0; check() { if "$$@"; then p=$$((p+1)); else f=$$((f+1)); echo "FAIL: $$*"; fi; }; \
	check diff <($(IDS) $(R)) <($(IDS) target/gen/R.java); \
	want=$$(javap -constants -cp target/classes ru.ixtania.mobile.schastieestv2.BuildConfig | sed -nE 's/.*(APPLICATION_ID|VERSION_CODE|VERSION_NAME) = "?([^";]*).*/\2/p' | xargs printf "name='%s' versionCode='%s' versionName='%s'"); \
	check grep -qF "$$want" <(aapt dump badging target/app.ap_); \
	echo "$$p passed, $$f failed"; [ $$f = 0 ]

.PHONY: all test
