#!/bin/sh
# Installs what the build needs beside Maven: Debian's aapt and the API 29 framework resources.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    SUDO=""
    [ "$(id -u)" -eq 0 ] || SUDO=sudo
    $SUDO apt-get update -q
    $SUDO apt-get install -y -q aapt android-framework-res
fi
