#!/usr/bin/env bash
# 安装并启动本机的 MariaDB 与 Redis, 建库建用户并载入项目的表结构 (以 root 在 Debian 上运行, 可重复运行)
# DB_NAME 可改库名 (默认 df), 与 -Ddb.name 对应
set -e
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-df}
if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1 || ! command -v redis-server >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server redis-server unzip
fi
cat > /etc/mysql/mariadb.conf.d/99-df.cnf <<CNF
[mysqld]
lower_case_table_names=1
bind-address=127.0.0.1
CNF
if ! mysqladmin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
if [ "$(mysql -uroot -N -e 'select @@lower_case_table_names')" != "1" ]; then
	mysqladmin -uroot shutdown
	for i in $(seq 1 30); do mysqladmin ping >/dev/null 2>&1 || break; sleep 1; done
	(mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
	redis-server --bind 127.0.0.1 --port 6379 --dir /tmp --daemonize yes
	for i in $(seq 1 30); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
DROP DATABASE IF EXISTS $DB_NAME;
CREATE DATABASE $DB_NAME DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'df'@'localhost' IDENTIFIED BY 'df';
CREATE USER IF NOT EXISTS 'df'@'127.0.0.1' IDENTIFIED BY 'df';
GRANT ALL ON *.* TO 'df'@'localhost';
GRANT ALL ON *.* TO 'df'@'127.0.0.1';
SQL
mysql -uroot "$DB_NAME" < src/main/resources/schema.sql
# activiti 引擎的表: 取本地 Maven 仓库中 activiti-engine 包内的建表脚本
ACT_JAR=target/activiti/activiti-engine-5.22.0.jar
[ -f "$ACT_JAR" ] || mvn -q dependency:copy -Dartifact=org.activiti:activiti-engine:5.22.0 -DoutputDirectory=target/activiti
for part in engine history identity; do
	unzip -p "$ACT_JAR" org/activiti/db/create/activiti.mysql.create.$part.sql | mysql -uroot "$DB_NAME"
done
