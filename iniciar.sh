#!/usr/bin/env bash
# Inicia o programa: prepara o banco nfe (iniciando o PostgreSQL se preciso) e abre a janela principal.
set -euo pipefail
cd "$(dirname "$0")"
bash db/criar-banco.sh nfe
mvn -q compile exec:java -Dexec.mainClass=br.com.ixtarex.view.gui.Main
