/*
 * Branch record whose inherited code and description are redirected to the branch code and the
 * name. Because of this, base-class equals and getCodigos work on branch codes when given Filial
 * objects. Address getters return "" for null; razaoSocial, cgcLoja and digLoja are returned as
 * stored.
 */
package br.com.tortavio.model;

public class Filial extends AbstractModel {

	private static final long serialVersionUID = -5086437341671304550L;
	
	private String nome;
	private String endereco;
	private String bairro;
	private String cidade;
	private String estado;
	private String cep;
	private String razaoSocial;
	private String telefone;
	private String cgcLoja;
	private String digLoja;

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getCgcLoja() {
		return cgcLoja;
	}

	public void setCgcLoja(String cgcLoja) {
		this.cgcLoja = cgcLoja;
	}

	public String getDigLoja() {
		return digLoja;
	}

	public void setDigLoja(String digLoja) {
		this.digLoja = digLoja;
	}

	@Deprecated
	@Override
	public void setCodigo(String codigo) {
		// Writes the inherited branch code, so the base codigo field stays null. Setting
		// codigoFilial changes getCodigo and equality too.
		setCodigoFilial(codigo);
	}
	
	@Deprecated
	@Override
	public String getCodigo() {
		return getCodigoFilial();
	}

	@Override
	public String getDescricao() {
		// Redirected to the nome field, so setNome and setDescricao write the same value.
		return getNome();
	}
	
	@Override
	public void setDescricao(String descricao) {
		setNome(descricao);
	}

	public String getNome() {
		return nome == null ? "" : nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEndereco() {
		return endereco == null ? "" : endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getBairro() {
		return bairro == null ? "" : bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade == null ? "" : cidade;
	}

	public String getEstado() {
		return estado == null ? "" : estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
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

	public String getEnderecoCompleto() {
		// Joins with "," and no space, unlike Cliente's ", "; empty parts still leave their
		// commas, as in "Rua A,,".
		return this.getEndereco() + "," + this.getBairro() + "," + getCidade();
	}

}
