#!/usr/bin/env bash
# Compila e roda todos os testes: prepara o banco nfe_teste (iniciando o PostgreSQL se preciso)
# e usa um display virtual (Xvfb) quando nao ha DISPLAY.
set -euo pipefail
cd "$(dirname "$0")"
bash db/criar-banco.sh --recriar nfe_teste
if [ -n "${DISPLAY:-}" ]; then
  mvn -B test
else
  xvfb-run -a -s "-screen 0 1280x1024x24" mvn -B test
fi
