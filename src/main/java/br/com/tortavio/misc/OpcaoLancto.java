/*
 * Turns per-company, per-branch parameter rows into typed options. Every accessor passes a fixed
 * key to carregarParametro, which loads the row for empresa, filial and that key through a fresh
 * ParametroDAO. Most boolean accessors are either opt-in or opt-out. Opt-in accessors are true
 * only when the stored value lowercases to "s". Opt-out accessors are false only when it
 * lowercases to "n". A few others return true for any present value but "n", yet false when no row
 * comes back. String accessors return the raw value or a default, and the int accessors parse it.
 */
package br.com.tortavio.misc;

import android.content.Context;

import br.com.tortavio.dao.ParametroDAO;
import br.com.tortavio.model.Parametro;

/**
 * Only static methods and no fields, so nothing is cached and a changed parameter row is seen on
 * the very next call.
 */
public class OpcaoLancto {
	
	/**
	 * Opt-in: "S" or "s" gives true, while "sim", "N", "" or no row give false, because only an
	 * exact match after toLowerCase counts.
	 */
	public static Boolean habilitaAdiantamento(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "HABIADIANT");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-in under the CRIAPRODQDE key, so it stays off until that row holds "s".
	 */
	public static Boolean criaProdutoPorQuantidade(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "CRIAPRODQDE");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opt-out: only a value that lowercases to "n" turns it off; no row, "s", "nao" or "" all give
	 * true.
	 */
	public static Boolean pedeCor(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDECOR");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opt-out like pedeCor, while habilitaAdiantamento is opt-in, so with no rows at all this
	 * returns true and that one false.
	 */
	public static Boolean pedeAdiantamento(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEADIANTAMENTO");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean pedeIdentificacao(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEIDENTIF");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opt-out, so the prompt appears unless PEDEPRA is set to "n" or "N".
	 */
	public static Boolean pedePrazo(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEPRA");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pairs with desconsideraSabado; both are opt-in on separate keys, so each weekend day is
	 * switched on its own and both count by default.
	 */
	public static Boolean desconsideraDomingo(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "DESCDOM");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	public static Boolean desconsideraSabado(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "DESCSAB");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	public static Boolean pedeFatorPreco(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEFAT");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike the opt-out accessors, a missing row gives false here, while any present value other
	 * than "n", even "" or "x", gives true.
	 */
	public static Boolean pedeTipoEntrada(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDETIPENT");
		if (parametro != null) {
			if(!parametro.getValor().toLowerCase().equals("n")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-out, whereas pedeValorQuandoZeradoServico is opt-in, so the two defaults differ when
	 * neither row exists.
	 */
	public static Boolean pedeValorQuandoZerado(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDVL");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean pedeCaracteristica(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDECAR");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean pedeDefeito(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEDEF");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean pedeObsLan(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "OBSLAN");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same rule as pedeTipoEntrada: true only when a row exists and its value is not "n".
	 */
	public static Boolean isGrupoDinamico(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "GRUPODIN");
		if (parametro != null) {
			if(!parametro.getValor().toLowerCase().equals("n")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * imprimeCor and imprimeDefeito read their own keys (IMPCOR, IMPDEF), separate from the
	 * PEDECOR and PEDEDEF keys that pedeCor and pedeDefeito read.
	 */
	public static Boolean imprimeCor(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "IMPCOR");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean imprimeDefeito(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "IMPDEF");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the stored text unchanged, without case folding, or an empty string when no row
	 * comes back.
	 */
	public static String getMensagemSMS(Context context, String empresa, String filial) {
		String sms = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "MENSSMS");
		if (parametro != null) {
			sms = parametro.getValor();
		}
		return sms;
	}

	public static Boolean impDescLocal(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "DESCLOCAL");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the MENSMSEXP key, with the same empty-string default as getMensagemSMS.
	 */
	public static String getMensagemSMSExpress(Context context, String empresa,
											   String filial) {
		String sms = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "MENSMSEXP");
		if (parametro != null) {
			sms = parametro.getValor();
		}
		return sms;
	}

	/**
	 * Same shape as getMensagemSMS on the MENSFIMDEL key; an absent row and a row holding ""
	 * return the same "".
	 */
	public static String getMensagemFimDelivery(Context context,String empresa, String filial) {
		String sms = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "MENSFIMDEL");
		if (parametro != null) {
			sms = parametro.getValor();
		}
		return sms;
	}

	public static String getMensagemFimEntrega(Context context, String empresa, String filial) {
		String sms = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "MENSFIMENT");
		if (parametro != null) {
			sms = parametro.getValor();
		}
		return sms;
	}

	public static String getMensagemDeliveryExpress(Context context, String empresa, String filial) {
		String sms = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "MENSDELEXP");
		if (parametro != null) {
			sms = parametro.getValor();
		}
		return sms;
	}

	/**
	 * Follows the pedeTipoEntrada rule: an absent row means false, and any value but "n" means
	 * true.
	 */
	public static Boolean somenteTabelaCliente(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "SOMTABCLI");
		if (parametro != null) {
			if(!parametro.getValor().toLowerCase().equals("n")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-out; IMPVL must hold "n" to turn this off.
	 */
	public static Boolean imprimeValores(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "IMPVL");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	public static Boolean imprimeCodigoCliente(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "IMPCODCLI");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opt-out, so LAN1T is on unless set to "n".
	 */
	public static Boolean isLancamentoUmToque(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "LAN1T");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("n")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the PEDEVENDEDOR key; opt-in, so it stays false until that row holds "s".
	 */
	public static Boolean pedeSenha(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "PEDEVENDEDOR");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-in, so it stays off unless HABIDESCONTO is "s" in any case.
	 */
	public static Boolean habilitaDesconto(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "HABIDESCONTO");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	public static Boolean habilitaNovoCliente(Context context,String empresa, String filial) {
		carregarParametro(context, empresa,
				filial, "HABICLIENTENOVO");
		return true;
	}

	/**
	 * Opt-in, unlike pedeValorQuandoZerado, which is opt-out: with neither row present, this
	 * returns false and that one true.
	 */
	public static Boolean pedeValorQuandoZeradoServico(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "PEDVLSERVICO");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-in on PEDEIDENTIFAUTO, a different key from the PEDEIDENTIF key read by
	 * pedeIdentificacao.
	 */
	public static Boolean pedeGeraIdentificacaoAutomatica(Context context,String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa,
				filial, "PEDEIDENTIFAUTO");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a ParametroDAO for each lookup and closes it before returning, so no DAO outlives the
	 * call. It returns whatever carregar gives, null included, and the accessors treat null as a
	 * cue to use their own default.
	 */
	public static Parametro carregarParametro(Context context, String empresa,
			String filial, String parametro) {
		Parametro p = null;
		ParametroDAO parametroDAO = new ParametroDAO(context);
		p = parametroDAO.carregar(empresa, filial, parametro);
		parametroDAO.close();
		return p;
	}

	/**
	 * Opt-in on the ATIVAMARCA key.
	 */
	public static Boolean pedeMarca(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "ATIVAMARCA");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	public static Boolean pedeTipoFlexivel(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDETIPTEC");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opt-in on ATIVAASSINATURA; it defaults to false, while pedeAssinatura defaults to true.
	 */
	public static Boolean habilitaAssinatura(Context context, String empresa, String filial) {
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "ATIVAASSINATURA");
		if (parametro != null) {
			if(parametro.getValor().toLowerCase().equals("s")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Defaults to 0 with no row. Otherwise the value is parsed as a base-10 int, so "15" gives 15,
	 * while "", "15 " or "abc" throw NumberFormatException to the caller.
	 */
	public static int limiteRequisicaoRoteiro(Context context, String empresa, String filial) {
		int limite = 0;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "LIMITEROTEIRO");
		if (parametro != null) {
			limite = Integer.parseInt(parametro.getValor());
		}
		return limite;
	}

	/**
	 * Returns the MSGWHATSAPP text as stored, or "" when no row comes back.
	 */
	public static String mensagemColetaWhats(Context context, String empresa, String filial) {
		String mensagem = "";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "MSGWHATSAPP");
		if (parametro != null) {
			mensagem = parametro.getValor();
		}
		return mensagem;
	}

	/**
	 * Same parsing as limiteRequisicaoRoteiro: 0 without a row, and NumberFormatException on
	 * non-numeric text.
	 */
	public static int diasCancelaRol(Context context, String empresa, String filial) {
		int diasCancelaROl = 0;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "DIASCANCELA");
		if (parametro != null) {
			diasCancelaROl = Integer.parseInt(parametro.getValor());
		}
		return diasCancelaROl;
	}

	/**
	 * Opt-in, written with a status variable; it returns a primitive boolean, so callers get false
	 * rather than null.
	 */
	public static boolean separarPorRoteiro(Context context, String empresa, String filial) {
		boolean status = false;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "SEPARAROTEIRO");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("s")) {
				status = true;
			}
		}
		return status;
	}

	public static boolean baixarTabelaNuvem(Context context, String empresa, String filial) {
		boolean status = false;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "BAIXARTABNUVEM");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("s")) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Opt-out: the value stays editable unless ALTERAVALOR is "n".
	 */
	public static boolean alteraValor(Context context, String empresa, String filial) {
		boolean status = true;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "ALTERAVALOR");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("n")) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * Opt-in: credit stays off unless HABILITACREDITO is "s".
	 */
	public static boolean habilitaCredito(Context context, String empresa, String filial) {
		boolean status = false;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "HABILITACREDITO");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("s")) {
				status = true;
			}
		}
		return status;
	}

	public static boolean habilitaPagamentoVariosRols(Context context, String empresa, String filial) {
		boolean status = false;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PAGVARIOS");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("s")) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Matches neither usual rule. No row gives true, but once a row exists only "s" keeps it true,
	 * so "n", "" or "sim" all give false.
	 */
	public static boolean habilitaLancamentoNovo(Context context, String empresa, String filial) {
		boolean status = true;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "HABILANCNOVO");
		if (parametro != null) {
			if (!parametro.getValor().toLowerCase().equals("s")) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * Opt-out on HABIRGNOME, defaulting to true.
	 */
	public static boolean habilitaRgNome(Context context, String empresa, String filial) {
		boolean status = true;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "HABIRGNOME");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("n")) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * Returns the stored label verbatim, or "Vendedor" when no row comes back; a present but empty
	 * value yields "", not the default.
	 */
	public static String trocaVendedor(Context context, String empresa, String filial) {
		String label = "Vendedor";
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "TROCAVENDEDOR");
		if (parametro != null) {
			label = parametro.getValor();
		}
		return label;
	}

	public static boolean pedeAssinatura(Context context, String empresa, String filial) {
		boolean status = true;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEASSINATURA");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("n")) {
				status = false;
			}
		}
		return status;
	}

	/**
	 * PEDEASSINATURA and PEDEASSINATURAENT are separate keys, so the two signature prompts are set
	 * independently; both default to true.
	 */
	public static boolean pedeAssinaturaEnt(Context context, String empresa, String filial) {
		boolean status = true;
		Parametro parametro = (Parametro) carregarParametro(context, empresa, filial, "PEDEASSINATURAENT");
		if (parametro != null) {
			if (parametro.getValor().toLowerCase().equals("n")) {
				status = false;
			}
		}
		return status;
	}
}
