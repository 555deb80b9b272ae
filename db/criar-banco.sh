#!/usr/bin/env bash
# Prepara o banco de dados PostgreSQL do modulo NF-e.
#   bash db/criar-banco.sh [--recriar] [banco]      (banco padrao: nfe)
# Se nenhum servidor responde em localhost, na porta de conf/config.properties (5433), inicia um
# cluster privado nesta maquina
# (dados em $NFE_PGDATA, padrao /var/tmp/nfe-pgdata), como o usuario postgres.
# Cria o banco, se nao existir (ou o recria com --recriar), e carrega db/schema.sql e db/dados.sql.
set -euo pipefail
cd "$(dirname "$0")"
recriar=0
if [ "${1:-}" = "--recriar" ]; then recriar=1; shift; fi
banco=${1:-nfe}
porta=$(sed -n 's#^db.url=jdbc:postgresql://[^:/]*:\([0-9]*\)/.*#\1#p' ../conf/config.properties)
porta=${porta:-5432}
pgdata=${NFE_PGDATA:-/var/tmp/nfe-pgdata}
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
[ -n "$bin" ] || { echo "PostgreSQL nao instalado (apt-get install postgresql)" >&2; exit 1; }

como_postgres() {
  if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

if ! "$bin/pg_isready" -q -h localhost -p "$porta"; then
  if [ ! -f "$pgdata/PG_VERSION" ]; then
    mkdir -p "$pgdata"
    [ "$(id -u)" = 0 ] && chown postgres:postgres "$pgdata"
    como_postgres "$bin/initdb" -D "$pgdata" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
  fi
  como_postgres "$bin/pg_ctl" -D "$pgdata" -l "$pgdata/servidor.log" -w \
    -o "-p $porta -k /tmp -c listen_addresses=localhost" start >/dev/null
fi

psql_() { PGPASSWORD=postgres psql -X -q -v ON_ERROR_STOP=1 -h localhost -p "$porta" -U postgres "$@"; }
if [ "$recriar" = 1 ]; then psql_ -d postgres -c "DROP DATABASE IF EXISTS \"$banco\""; fi
if [ -z "$(psql_ -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname = '$banco'")" ]; then
  psql_ -d postgres -c "CREATE DATABASE \"$banco\" ENCODING 'UTF8' TEMPLATE template0"
  psql_ -d "$banco" -f schema.sql
  [ -f dados.sql ] && psql_ -d "$banco" -f dados.sql
  echo "banco $banco criado"
fi
