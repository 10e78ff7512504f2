#!/usr/bin/env bash
# RabbitMQ for ACWS on this machine: installs the server if missing, starts it, and creates the
# vhost and the user named in src/main/resources/acws-mq.properties (full rights on that vhost).
set -euo pipefail
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" src/main/resources/acws-mq.properties | tr -d '\r'; }
vhost="$(setting mq_vhost)"; user="$(setting mq_username)"; password="$(setting mq_password)"

if ! command -v rabbitmqctl >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q rabbitmq-server
fi
if ! rabbitmqctl -q status >/dev/null 2>&1; then
  service rabbitmq-server start
fi

rabbitmqctl -q list_vhosts | grep -x "$vhost" >/dev/null || rabbitmqctl -q add_vhost "$vhost"
rabbitmqctl -q list_users | cut -f1 | grep -x "$user" >/dev/null || rabbitmqctl -q add_user "$user" "$password"
rabbitmqctl -q change_password "$user" "$password"
rabbitmqctl -q set_permissions -p "$vhost" "$user" '.*' '.*' '.*'
