package br.com.selvitec.classes.beans;

import br.com.ixtarex.classes.beans.Cliente;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok still generates equals and hashCode over all twelve fields. The hand-written accessors
 * and toString below take precedence over Lombok's.
 */
@Data
public class Transportador {

    private String modFrete;
    private Cliente transporta;
    private String placa;
    private String uf_placa;
    private String RNTC;
    /**
     * The int counts read 0 when never set, while the BigDecimal fields stay null.
     */
    private int qVol;
    private int nVol;
    private BigDecimal pesoL;
    private BigDecimal pesoB;
    private BigDecimal frete;
    private String esp;
    private String marca;

    public Transportador(String modFrete) {
        this.modFrete = modFrete;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and transporta is printed through Cliente's own toString.
        return "Transportador{" + "modFrete=" + modFrete + ", transporta=" + transporta + ", placa=" + placa + ", uf_placa=" + uf_placa + ", RNTC=" + RNTC + ", qVol=" + qVol + ", nVol=" + nVol + ", pesoL=" + pesoL + ", pesoB=" + pesoB + ", frete=" + frete + ", esp=" + esp + ", marca=" + marca + '}';
    }

    /**
     * @return String return the modFrete
     */
    public String getModFrete() {
        return modFrete;
    }

    /**
     * @return Cliente return the transporta
     */
    public Cliente getTransporta() {
        return transporta;
    }

    /**
     * @return String return the placa
     */
    public String getPlaca() {
        return placa;
    }

    /**
     * @return String return the uf_placa
     */
    public String getUf_placa() {
        return uf_placa;
    }

    /**
     * @return String return the RNTC
     */
    public String getRNTC() {
        return RNTC;
    }

    /**
     * @return int return the qVol
     */
    public int getQVol() {
        return qVol;
    }

    /**
     * @return int return the nVol
     */
    public int getNVol() {
        return nVol;
    }

    /**
     * @return BigDecimal return the pesoL
     */
    public BigDecimal getPesoL() {
        return pesoL;
    }

    /**
     * @return BigDecimal return the pesoB
     */
    public BigDecimal getPesoB() {
        return pesoB;
    }

    /**
     * @return BigDecimal return the frete
     */
    public BigDecimal getFrete() {
        return frete;
    }

    /**
     * @return String return the esp
     */
    public String getEsp() {
        return esp;
    }

    /**
     * @return String return the marca
     */
    public String getMarca() {
        return marca;
    }

    /**
     * @param modFrete the modFrete to set
     */
    public void setModFrete(String modFrete) {
        this.modFrete = modFrete;
    }

    /**
     * @param transporta the transporta to set
     */
    public void setTransporta(Cliente transporta) {
        this.transporta = transporta;
    }

    /**
     * @param placa the placa to set
     */
    public void setPlaca(String placa) {
        this.placa = placa;
    }

    /**
     * @param uf_placa the uf_placa to set
     */
    public void setUf_placa(String uf_placa) {
        this.uf_placa = uf_placa;
    }

    /**
     * @param RNTC the RNTC to set
     */
    public void setRNTC(String RNTC) {
        this.RNTC = RNTC;
    }

    /**
     * @param qVol the qVol to set
     */
    public void setQVol(int qVol) {
        this.qVol = qVol;
    }

    /**
     * @param nVol the nVol to set
     */
    public void setNVol(int nVol) {
        this.nVol = nVol;
    }

    /**
     * @param pesoL the pesoL to set
     */
    public void setPesoL(BigDecimal pesoL) {
        this.pesoL = pesoL;
    }

    /**
     * @param pesoB the pesoB to set
     */
    public void setPesoB(BigDecimal pesoB) {
        this.pesoB = pesoB;
    }

    /**
     * @param frete the frete to set
     */
    public void setFrete(BigDecimal frete) {
        this.frete = frete;
    }

    /**
     * @param esp the esp to set
     */
    public void setEsp(String esp) {
        this.esp = esp;
    }

    /**
     * @param marca the marca to set
     */
    public void setMarca(String marca) {
        this.marca = marca;
    }
}
