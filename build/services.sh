#!/bin/bash
# Installs what the build and the tests need where it is missing (Debian's aapt and framework
# resources, MariaDB), starts MariaDB and loads the company-server stand-in of stubs/db.
set -e
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -x /usr/sbin/mariadbd ] || need+=(mariadb-server)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
if ! mariadb-admin -uroot -h127.0.0.1 ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --chuid mysql --exec /usr/sbin/mariadbd
    for i in $(seq 60); do mariadb-admin -uroot ping >/dev/null 2>&1 && break; sleep 1; done
    # A fresh Debian install lets root in through the socket only; the app signs in over TCP.
    mariadb -uroot -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('')" 2>/dev/null || true
fi
mariadb -uroot -h127.0.0.1 < stubs/db/snapp_server.sql
