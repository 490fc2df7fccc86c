/*
 * Client record built on the base model, with the name stored as the inherited description. Most
 * getters turn a null field into "" so display code and the JSON payload get strings. A few, such
 * as getCgc, getDigCli, getSituacao and getPessoa, return the raw value. Price-table codes are
 * kept in one list that the add method keeps free of duplicates. converteClienteNow copies the
 * store and branch codes and those getters into a Gson JsonObject.
 */
package br.com.tortavio.model;

import br.com.tortavio.util.DateUtil;
import br.com.tortavio.util.StrUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Cliente extends AbstractModel {

	private static final long serialVersionUID = 2548186183942945123L;

	private String razaoSocial;
	private String endereco;
	private String complemento;
	private String cidade;
	private String estado;
	private String cep;
	private String telefone;
	private String celular;
	private String cpfcnpj;
	private String bairro;
	private String email;
	private Date dataNascimento;
	private String observacao;
	private String contato;

	/**
	 * Raw deactivation flag; isDesativado decides whether it counts as deactivated.
	 */
	private String desativado;

	// 1 - Cliente novo (preCadastro)
	// 2 - Cliente alterado
	// 0 - Cliente já importado
	private int status = 0;
	private String cpf;
	private String cgc;
	private String digCli;
	private String informAdic;
	private String unidade;
	private String roteiro;
    private String situacao;
    private List<String> filial;

	/**
	 * Created with the object so the price-table methods never meet a null list. getTabelasPreco
	 * and getTabelasDoCliente hand out this same list, so a caller's changes alter the client
	 * directly and skip addTabelaPreco's duplicate check.
	 */
	private List<String> tabelasPreco = new ArrayList<String>();

	private double desconto;

	private String enderecoSimples;

	public String getUnidade() {
		return unidade == null ? "" : unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getRoteiro() {
		return roteiro == null ? "" : roteiro;
	}

	public void setRoteiro(String roteiro) {
		this.roteiro = roteiro;
	}

	public String getContato() {
		return contato == null ? "" : contato;
	}

	public void setContato(String contato) {
		this.contato = contato;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

    /**
     * Returns the raw value, null when unset, unlike the surrounding getters.
     */
    public String getSituacao() { return situacao; }

    public void setSituacao(String situacao) { this.situacao = situacao; }

	public String getCpf() {
		return cpf == null ? "" : cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCgc() {
		return cgc;
	}

	public void setCgc(String cgc) {
		this.cgc = cgc;
	}

	public String getDigCli() {
		return digCli;
	}

	public void setDigCli(String digCli) {
		this.digCli = digCli;
	}

	public String getInformAdic() {
		return informAdic == null ? "" : informAdic;
	}

	public void setInformAdic(String informAdic) {
		this.informAdic = informAdic;
	}

	/**
	 * Falls back to "" whenever StrUtil.isNullOrEmpty rejects the value, so the empty string and
	 * null both read as "".
	 */
	public String getEnderecoSimples() {
		return StrUtil.isNullOrEmpty(enderecoSimples) ? "" : enderecoSimples;
	}

	public void setEnderecoSimples(String enderecoSimples) {
		this.enderecoSimples = enderecoSimples;
	}

	public String getObservacao() {
		return observacao == null ? "" : observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * Name and description share the inherited descricao field, so setNome and setDescricao
	 * overwrite each other.
	 */
	public String getNome() {
		return getDescricao();
	}

	public void setNome(String nome) {
		setDescricao(nome);
	}

	public String getRazaoSocial() {
		return razaoSocial == null ? "" : razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getEndereco() {
		if (!StrUtil.isNullOrEmpty(endereco))
			return endereco;
		return "";
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getComplemento() {
		return complemento == null ? "" : complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	private String obsCli4;

	public String getObsCli4()
	{
		return obsCli4 == null ? "" : obsCli4;
	}

	public void setObsCli4(String obsCli4)
	{
		this.obsCli4 = obsCli4;
	}

	public String getCidade() {
		return !StrUtil.isNullOrEmpty(cidade) ? cidade : "";
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getEstado() {
		return estado == null ? "" : estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getCep() {
		return cep == null ? "" : cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getTelefone() {
		return telefone == null ? "" : telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCelular() {
		return celular == null ? "" : celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getCpfcnpj() {
		return cpfcnpj == null ? "" : cpfcnpj;
	}

	public void setCpfcnpj(String cpfcnpj) {
		this.cpfcnpj = cpfcnpj;
	}

	public String getBairro() {
		return !StrUtil.isNullOrEmpty(bairro) ? bairro : "";
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getEmail() {
		return email == null ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public void addTabelaPreco(String codTabela) {
		// contains compares with equals, so adding "01" twice leaves a single "01"; insertion
		// order is kept, which getFirstTabelaPreco relies on.
		if (!tabelasPreco.contains(codTabela))
			tabelasPreco.add(codTabela);
	}

	public void removeTabelaPreco(String codTabela) {
		// With no duplicates in the list, List.remove(Object) removes the only matching entry.
		if (tabelasPreco.contains(codTabela))
			tabelasPreco.remove(codTabela);
	}

	public void clearTabelasPreco() {
		tabelasPreco.clear();
	}

	public List<String> getTabelasPreco() {
		return tabelasPreco;
	}

	public String getFirstTabelaPreco() {
		// Gives the earliest added code still present, or "" when the list is empty.
		return !tabelasPreco.isEmpty() ? tabelasPreco.get(0) : "";
	}

	public String getDesativado() {
		return desativado;
	}

    public boolean isDesativado() {
        // Lowercasing with Locale.US makes the result independent of the device locale. "S" and
        // "s" both count as deactivated; any other value does not, nor does one that
        // StrUtil.isNullOrEmpty rejects.
        return !StrUtil.isNullOrEmpty(desativado) && desativado.toLowerCase(Locale.US).equals("s");
    }

	public void setDesativado(String desativado) {
		this.desativado = desativado;
	}

	public double getDesconto() {
		return desconto;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public String getAlgumTelefone() {
		// The landline wins when set; with an empty telefone and celular "X1", the result is "X1",
		// and with both unset it is "".
		if (!StrUtil.isNullOrEmpty(telefone))
			return telefone;
		if (!StrUtil.isNullOrEmpty(celular))
			return celular;

		return "";
	}

	public String getEnderecoCompleto() {
		// The simple address replaces the full street line when set. Empty parts keep their
		// separators: endereco "Rua A", bairro "Centro" and no city give "Rua A, Centro, ".
		if (StrUtil.isNullOrEmpty(enderecoSimples))
			return getEndereco() + ", " + getBairro() + ", " + getCidade();
		else
			return getEnderecoSimples() + ", " + getBairro() + ", " + getCidade();
	}

	public List<String> getTabelasDoCliente() {
		return tabelasPreco;
	}

	public String getPessoa() {
		return pessoa;
	}

	public void setPessoa(String pessoa) {
		this.pessoa = pessoa;
	}

	/**
	 * The setter accepts any string; TipoPessoa lists the codes F and J.
	 */
	private String pessoa; // (tipo pessoa)

	public String getEnderecoNum() {
		return EnderecoNum == null ? "" : EnderecoNum;
	}

	public void setEnderecoNum(String enderecoNum) {
		EnderecoNum = enderecoNum;
	}

	private String EnderecoNum;

	/**
	 * Holds constants only; Cliente.TipoPessoa.FISICA can be read without any instance.
	 */
	public class TipoPessoa {
		// F - Fisica
		// J - Juridica
		public static final String FISICA = "F";
		public static final String JURIDICA = "J";
	}

	/**
	 * Same codes as the status field: 0 imported, 1 new, 2 altered.
	 */
	public class Status {
		public static final int NORMAL = 0;
		public static final int NOVO = 1;
		public static final int ALTERADO = 2;
	}

	public JsonObject converteClienteNow() {

		JsonObject objetoEnvio = new JsonObject();
		// The store and branch codes come from FilialBase without the empty-string fallback the
		// other getters apply.
		objetoEnvio.addProperty("CodigoLoja", getCodigoLoja());
		objetoEnvio.addProperty("CodigoFilial", getCodigoFilial());

		objetoEnvio.addProperty("Nome", getNome());
		objetoEnvio.addProperty("CodigoCliente", getCodigo());
		objetoEnvio.addProperty("Logradouro", getEndereco());
		objetoEnvio.addProperty("Numero", getEnderecoNum());
		objetoEnvio.addProperty("Cep", getCep());
		objetoEnvio.addProperty("Complemento", getComplemento());
		objetoEnvio.addProperty("ObsCli4", getObsCli4());
		objetoEnvio.addProperty("Bairro", getBairro());
		objetoEnvio.addProperty("Municipio", getCidade());
		objetoEnvio.addProperty("Estado", getEstado());
		// The country is always sent as "Brasil"; no field holds it.
		objetoEnvio.addProperty("Pais", "Brasil");
		objetoEnvio.addProperty("Email", getEmail());

		objetoEnvio.addProperty("Telefone", getTelefone());
		objetoEnvio.addProperty("Celular", getCelular());
		objetoEnvio.addProperty("CPF", getCpf());

		Calendar dtTemp = Calendar.getInstance();
		// Calendar.setTime needs a non-null Date, so the birth date must be set before this method
		// is called.
		dtTemp.setTime(getDataNascimento());
		objetoEnvio.addProperty("DataNascimento", DateUtil.fromLocaleUS(dtTemp));

		objetoEnvio.addProperty("Observacao", getObservacao());
		// Desconto and Status go in as JSON numbers, the other properties as strings.
		objetoEnvio.addProperty("Desconto", getDesconto());

		objetoEnvio.addProperty("Contato", getContato());
		objetoEnvio.addProperty("Status", getStatus());

		return objetoEnvio;
	}
}
