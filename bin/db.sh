#!/usr/bin/env bash
# MariaDB for ACWS on this machine: installs the server if missing, starts it, creates the user
# acws and the database acws (the schema's missing tables and seed rows are added, data is kept),
# and, when a name is given (the tests use acws_test), creates that test database anew.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
test_db="${1:-}"

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q mariadb-server
fi
if ! mysqladmin -uroot status >/dev/null 2>&1; then
  service mariadb start || service mysql start
fi

load_schema() {
  for f in src/main/resources/sql/mysql/*.sql example/src/main/resources/sql/mysql/*.sql; do
    mysql -uroot "$1" < "$f"
  done
}

mysql -uroot <<SQL
CREATE USER IF NOT EXISTS 'acws'@'localhost' IDENTIFIED BY 'acws';
CREATE USER IF NOT EXISTS 'acws'@'127.0.0.1' IDENTIFIED BY 'acws';
GRANT ALL PRIVILEGES ON acws.* TO 'acws'@'localhost', 'acws'@'127.0.0.1';
GRANT ALL PRIVILEGES ON \`acws_test%\`.* TO 'acws'@'localhost', 'acws'@'127.0.0.1';
CREATE DATABASE IF NOT EXISTS acws DEFAULT CHARACTER SET utf8mb4;
SQL
load_schema acws

# the example's second data source (dsExample2): database acws_example2 (data kept), and with a
# test database <test database>_example2 (anew), from example/src/main/resources/sql/mysql-example2/*.sql
mysql -uroot <<SQL
GRANT ALL PRIVILEGES ON acws_example2.* TO 'acws'@'localhost', 'acws'@'127.0.0.1';
CREATE DATABASE IF NOT EXISTS acws_example2 DEFAULT CHARACTER SET utf8mb4;
SQL
for f in example/src/main/resources/sql/mysql-example2/*.sql; do
  mysql -uroot acws_example2 < "$f"
done

if [ -n "$test_db" ]; then
  mysql -uroot <<SQL
DROP DATABASE IF EXISTS \`$test_db\`;
CREATE DATABASE \`$test_db\` DEFAULT CHARACTER SET utf8mb4;
DROP DATABASE IF EXISTS \`${test_db}_example2\`;
CREATE DATABASE \`${test_db}_example2\` DEFAULT CHARACTER SET utf8mb4;
SQL
  load_schema "$test_db"
  for f in example/src/main/resources/sql/mysql-example2/*.sql; do
    mysql -uroot "${test_db}_example2" < "$f"
  done
fi
