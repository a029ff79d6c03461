#!/usr/bin/env bash
# Installs what the project needs from Debian (MariaDB and jargs), starts MariaDB, lets root log
# in over TCP on localhost with an empty password and loads schema.sql. Running it twice does no harm.
set -eu
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null || [ ! -f /usr/share/maven-repo/jargs/jargs/1.0/jargs-1.0.jar ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server libjargs-java
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -u root <<'SQL'
ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('');
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY '';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
FLUSH PRIVILEGES;
SQL
mariadb -u root < schema.sql
echo "MariaDB is running; database modulescanner is ready."
