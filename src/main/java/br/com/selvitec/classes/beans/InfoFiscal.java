/*
 * Groups the fiscal codes passed as strings with additional-information and referenced-note
 * objects typed by the generated TNFe classes.
 */
package br.com.selvitec.classes.beans;

import br.com.selvitec.envinfe.TNFe;
import lombok.Data;

import java.util.List;

@Data
public class InfoFiscal {

    private String nNT;
    private int serie;
    private String tpNF;
    private String tpAmb;
    private String finNFe;
    private String tPag;
    private String idDest;
    private TNFe.InfNFe.InfAdic infAdic;
    private List<TNFe.InfNFe.Ide.NFref> nFRef;
    private String CSOSN;

    public InfoFiscal(String nNT, int serie, String tpNF, String tpAmb, String finNFe, String tPag, String idDest, String CSOSN) {
        this.nNT = nNT;
        this.serie = serie;
        this.tpNF = tpNF;
        this.tpAmb = tpAmb;
        this.finNFe = finNFe;
        this.tPag = tPag;
        this.idDest = idDest;
        this.CSOSN = CSOSN;
    }
}
