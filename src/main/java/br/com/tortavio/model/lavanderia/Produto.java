/*
 * Holds a product record (weight, price, unit, group, tape count and a control-type text) on top
 * of AbstractModelTabela. The control type is stored as raw text and only turned into a
 * TipoControle value when getTipoControle is called.
 */
package br.com.tortavio.model.lavanderia;

import br.com.tortavio.model.AbstractModelTabela;
import br.com.tortavio.util.StrUtil;

import java.util.Locale;

public class Produto extends AbstractModelTabela {
   
   private static final long serialVersionUID = -683986993759160357L;
   
   private double peso;
   private String tipoControle;

   private String unidade;

   private double valor;
   
   private String grupoProduto;
   
   private int qtdeFitas;
   
   private String criaProdutoQuantidade;
   
   
   /**
    * Returns the stored control-type text unchanged, which may be null; getTipoControle gives the
    * interpreted value.
    */
   public String getTipoControleString() {
      return tipoControle;
   }
   
   /**
    * Maps the text case-insensitively by testing rules in order, where the first match wins; null,
    * empty or unmatched text gives SemControle.
    */
   public TipoControle getTipoControle() {
      if (!StrUtil.isNullOrEmpty(tipoControle)){
         // Locale.US keeps lowercasing independent of the default locale. This exact "metr.quad."
         // test must stay ahead of the "met" prefix test, otherwise "Metr.Quad." would map to
         // Metro; "Metros" still reaches Metro.
         if (tipoControle.toLowerCase(Locale.US).equals("metr.quad."))
            return TipoControle.MetroQuadrado;
         else if (tipoControle.toLowerCase(Locale.US).startsWith("met"))
            return TipoControle.Metro;
         else if (tipoControle.toLowerCase(Locale.US).equals("pesagem"))
            return TipoControle.Peso;
         else if (tipoControle.toLowerCase(Locale.US).startsWith("tax"))
             return TipoControle.Taxas;
         else if (tipoControle.toLowerCase(Locale.US).equals("pesagem sq"))
             return TipoControle.PesagemSQ;
         else if (tipoControle.toLowerCase(Locale.US).startsWith("fic"))
            return TipoControle.Ficha;
         else if (tipoControle.toLowerCase(Locale.US).equals("qde/peso"))
            return TipoControle.QDE_PESO;
         else
            return TipoControle.SemControle;
      } else
         return TipoControle.SemControle;
   }
   

   
   public double getPeso() {
      return peso;
   }

   public void setPeso(double peso) {
      this.peso = peso;
   }

   public void setTipoControle(String tipoControle) {
      this.tipoControle = tipoControle;
   }

   public String getUnidade() {
      return unidade;
   }

   public void setUnidade(String unidade) {
      this.unidade = unidade;
   }

   public double getValor() {
      return valor;
   }

   public void setValor(double valor) {
      this.valor = valor;
   }
   public void setGrupoProduto(String grupoProduto) {
      this.grupoProduto = grupoProduto;
   }

   public String getGrupoProduto() {
      return grupoProduto;
   }

   public int getQtdeFitas() {
      return qtdeFitas;
   }

   public void setQtdeFitas(int qtdeFitas) {
      this.qtdeFitas = qtdeFitas;
   }

	/**
	 * @param criaProdutoQuantidade the criaProdutoQuantidade to set
	 */
	public void setCriaProdutoQuantidade(String criaProdutoQuantidade) {
		this.criaProdutoQuantidade = criaProdutoQuantidade;
	}

	/**
	 * @return the criaProdutoQuantidade
	 */
	public String getCriaProdutoQuantidade() {
		// A null value is returned as an empty string, so callers can compare it without a null
		// check.
		return this.criaProdutoQuantidade != null ? this.criaProdutoQuantidade : "";
	}

   
}
