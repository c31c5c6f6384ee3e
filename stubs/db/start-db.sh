#!/usr/bin/env bash
# Stand-in for the host database server: a MariaDB instance of its own on 127.0.0.1:${CHECK_DB_PORT:-3307}
# (lower_case_table_names=1, utf8mb4), data under stubs/db/data. Loads schema.sql when the database is
# missing, or always with --reset.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
data="$here/data"
port=${CHECK_DB_PORT:-3307}
client=(mariadb --protocol=tcp -h127.0.0.1 -P"$port" -ucheck -pcheck)

if ! "${client[@]}" -e "select 1" >/dev/null 2>&1; then
    if [ ! -d "$data/mysql" ]; then
        mkdir -p "$data"
        mariadb-install-db --no-defaults --user=root --datadir="$data" --auth-root-authentication-method=normal >"$data/install.log" 2>&1
    fi
    nohup mariadbd --no-defaults --user=root --datadir="$data" --port="$port" --bind-address=127.0.0.1 \
        --socket="$data/mysqld.sock" --pid-file="$data/mysqld.pid" --lower-case-table-names=1 \
        --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci >"$data/mysqld.log" 2>&1 &
    for _ in $(seq 1 60); do
        [ -S "$data/mysqld.sock" ] && mariadb --socket="$data/mysqld.sock" -uroot -e "select 1" >/dev/null 2>&1 && break
        sleep 1
    done
    mariadb --socket="$data/mysqld.sock" -uroot -e "CREATE USER IF NOT EXISTS 'check'@'127.0.0.1' IDENTIFIED BY 'check';
        GRANT ALL ON *.* TO 'check'@'127.0.0.1' WITH GRANT OPTION;"
fi

if [ "${1:-}" = "--reset" ] || [ -z "$("${client[@]}" -N -e "show databases like 'checkhost'")" ]; then
    "${client[@]}" < "$here/schema.sql"
fi
echo "stand-in database on 127.0.0.1:$port"
