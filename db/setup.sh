#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when missing, starts it, creates the database and user
# named in src/main/resources/app.properties and loads the schema.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
    SUDO=$([ "$(id -u)" -eq 0 ] || echo sudo)
    $SUDO apt-get update -q
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server mariadb-client
fi
if ! mysqladmin -uroot status >/dev/null 2>&1; then
    (service mariadb start || service mysql start) >/dev/null
fi
for i in $(seq 30); do mysqladmin -uroot status >/dev/null 2>&1 && break; sleep 1; done
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS didreport;
CREATE USER IF NOT EXISTS 'didreport'@'localhost' IDENTIFIED BY 'didreport';
GRANT ALL PRIVILEGES ON didreport.* TO 'didreport'@'localhost';
SQL
mysql -uroot didreport < src/main/resources/schema.sql
