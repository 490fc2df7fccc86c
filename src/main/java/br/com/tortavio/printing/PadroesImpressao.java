/*
 * Builds the plain-text blocks of a fixed-width receipt for an order (Rol), its deliveries, the
 * cash-closing report and the open-orders statement, and returns each block as a string for a
 * caller to concatenate and print. Lines are laid out in mWidth columns in one of three ways:
 * centered with StrUtil.centerText, wrapped with StrUtil.leftText, or written as a label padded
 * with spaces up to a right-aligned value. Store options read through OpcaoLancto decide which
 * optional parts appear. Several methods open a DAO, load one record and close it before going on.
 * The only state shared between calls is the context, the width and the line separator.
 */
package br.com.tortavio.printing;

import android.annotation.SuppressLint;
import android.content.Context;

import br.com.tortavio.R;
import br.com.tortavio.dao.FilialDAO;
import br.com.tortavio.dao.FormaPagamentoDAO;
import br.com.tortavio.dao.VendedorDAO;
import br.com.tortavio.dao.lavanderia.CaracteristicaDAO;
import br.com.tortavio.dao.lavanderia.FatorPrecoDAO;
import br.com.tortavio.dao.lavanderia.MarcaDAO;
import br.com.tortavio.dao.lavanderia.PacotesDAO;
import br.com.tortavio.dao.lavanderia.TipoFlexivelDAO;
import br.com.tortavio.misc.TortavioUtil;
import br.com.tortavio.misc.OpcaoLancto;
import br.com.tortavio.misc.SysPrefs;
import br.com.tortavio.model.Cliente;
import br.com.tortavio.model.Filial;
import br.com.tortavio.model.FormaPagamento;
import br.com.tortavio.model.Vendedor;
import br.com.tortavio.model.lavanderia.Caracteristica;
import br.com.tortavio.model.lavanderia.ClientePendencias;
import br.com.tortavio.model.lavanderia.Cor;
import br.com.tortavio.model.lavanderia.Defeito;
import br.com.tortavio.model.lavanderia.FatorPreco;
import br.com.tortavio.model.lavanderia.FechamentoDeCaixa;
import br.com.tortavio.model.lavanderia.Item;
import br.com.tortavio.model.lavanderia.Marca;
import br.com.tortavio.model.lavanderia.NotComp;
import br.com.tortavio.model.lavanderia.NotCompsDTO;
import br.com.tortavio.model.lavanderia.Nota;
import br.com.tortavio.model.lavanderia.Pacote;
import br.com.tortavio.model.lavanderia.Pagamentos;
import br.com.tortavio.model.lavanderia.Produto;
import br.com.tortavio.model.lavanderia.Rol;
import br.com.tortavio.model.lavanderia.RolEntrega;
import br.com.tortavio.model.lavanderia.RolsEmAberto;
import br.com.tortavio.model.lavanderia.ServicoItem;
import br.com.tortavio.model.lavanderia.TipoEntrada;
import br.com.tortavio.model.lavanderia.TipoFlexivel;
import br.com.tortavio.util.DateUtil;
import br.com.tortavio.util.GlobalVariables;
import br.com.tortavio.util.StrUtil;
import br.com.tortavio.view.delivery.Delivery;

import java.text.Collator;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;

public class PadroesImpressao {
    /**
     * Number of printable columns per line. Every padding count subtracts text lengths from this
     * value, so text wider than the line gives a negative count. StringUtils.repeat turns a
     * negative count into an empty string, which means no padding at all rather than an error.
     */
    private int mWidth = 32;
    private Context mContext;

    /**
     * Taken from the line.separator system property. Wrapped text from StrUtil.leftText is split
     * on this same value to recover its lines, so per-line indentation in formatItens and the
     * detail helpers depends on both using the same separator.
     */
    private String lineSeparator;

    public PadroesImpressao(Context context) {
        super();
        mContext = context;
        lineSeparator = System.getProperty("line.separator");
    }

    /**
     * Delegates to the one-argument constructor first, so the context and separator are set before
     * the width replaces the 32-column default.
     */
    public PadroesImpressao(Context context, int width) {
        this(context);
        mWidth = width;
    }

    /**
     * Affects only blocks built after the call; strings already returned keep the layout they were
     * built with.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Returns five centered lines: branch name, store registration joined to its check digit by a
     * hyphen, address, district and phone. capitalizeFully lowercases each word and uppercases its
     * first letter. replaceNonASCII runs on every line except the phone, which is only
     * capitalized.
     */
    public String getHeader(Filial filial) {
        String header = "";

        header += StrUtil.centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(filial.getNome())), mWidth)
                + lineSeparator;
        header += StrUtil.centerText(
                StrUtil.replaceNonASCII(WordUtils.capitalizeFully(filial.getCgcLoja()) + "-" + filial.getDigLoja()),
                mWidth) + lineSeparator;
        header += StrUtil.centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(filial.getEndereco())), mWidth)
                + lineSeparator;
        header += StrUtil.centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(filial.getBairro())), mWidth)
                + lineSeparator;
        header += StrUtil.centerText(WordUtils.capitalizeFully(filial.getTelefone()), mWidth) + lineSeparator;

        return header;
    }

    /**
     * Frames the client's details between two rows of asterisks. Each field gets its own centered
     * line and is emitted only when non-empty, so a client with nothing but a name prints three
     * lines.
     */
    public String formatCliente(Cliente cliente) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.repeat("*", mWidth));
        sb.append(lineSeparator);

        if (!StrUtil.isNullOrEmpty(cliente.getNome())) {
            sb.append(StrUtil.centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getNome())), mWidth));
            sb.append(lineSeparator);
        }

        // The client code prints only when the option for this client's store and branch allows
        // it, and even then only when the code is non-empty.
        if (OpcaoLancto.imprimeCodigoCliente(mContext, cliente.getCodigoLoja(), cliente.getCodigoFilial())) {
            if (!StrUtil.isNullOrEmpty(cliente.getCodigo())) {
                sb.append(StrUtil
                        .centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getCodigo())), mWidth));
                sb.append(lineSeparator);
            }
        }

        // A PRIMARY-strength collator ignores case and accents. A company name that differs from
        // the personal name only in those ways, such as José and JOSE, compares equal and is not
        // printed a second time.
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        if (collator.compare(cliente.getNome(), cliente.getRazaoSocial()) != 0) {
            if (!StrUtil.isNullOrEmpty(cliente.getRazaoSocial())) {
                sb.append(StrUtil.centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getRazaoSocial())),
                        mWidth));
                sb.append(lineSeparator);
            }
        }

        // The check digit is appended after a hyphen only when getDigCli is non-empty; for
        // example, 12345 with digit 6 prints as 12345-6, and 12345 with no digit prints alone.
        if (!StrUtil.isNullOrEmpty(cliente.getCpfcnpj())) {
            sb.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getCpfcnpj()
                            + (!StrUtil.isNullOrEmpty(cliente.getDigCli()) ? "-" + cliente.getDigCli() : ""))),
                    mWidth));
            sb.append(lineSeparator);
        }

        if (!StrUtil.isNullOrEmpty(cliente.getEndereco())) {

            // The presence test reads getEndereco but the printed text is getEnderecoCompleto. The
            // full address line therefore appears only when the street field itself is filled.
            sb.append(StrUtil
                    .centerText(StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getEnderecoCompleto())),
                            mWidth));
            sb.append(lineSeparator);
        }

        if (!StrUtil.isNullOrEmpty(cliente.getComplemento())) {
            sb.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getComplemento())), mWidth));
            sb.append(lineSeparator);
        }
        if (!StrUtil.isNullOrEmpty(cliente.getUnidade())) {
            sb.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getUnidade())), mWidth));
            sb.append(lineSeparator);
        }
        if (!StrUtil.isNullOrEmpty(cliente.getObsCli4())) {
            sb.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII(WordUtils.capitalizeFully(cliente.getObsCli4())), mWidth));
            sb.append(lineSeparator);
        }

        // Phone and mobile get Tel: and Cel: prefixes before capitalization and ASCII replacement,
        // so the prefix is part of the centered text.
        if (!StrUtil.isNullOrEmpty(cliente.getTelefone())) {
            sb.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII("Tel: " + WordUtils.capitalizeFully(cliente.getTelefone())), mWidth));
            sb.append(lineSeparator);
        }

        if (!StrUtil.isNullOrEmpty(cliente.getCelular())) {
            sb.append(StrUtil.centerText(StrUtil.replaceNonASCII("Cel: " + WordUtils.capitalizeFully(cliente.getCelular())),
                    mWidth));
            sb.append(lineSeparator);
        }

        sb.append(StringUtils.repeat("*", mWidth));
        sb.append(lineSeparator);

        return sb.toString();
    }

    /**
     * Returns up to two lines: a centered order-number line, then an uncentered line naming the
     * kind of operation. osGrPrefix and grPrefix stay empty unless their numbers are present.
     */
    public String formatRolInfo(Rol rol) {
        String text = "";
        String desc = "";
        String rolPrefix = "";
        String osGrPrefix = "";
        String grPrefix = "";

        // Deliveries are labelled with the rol string and every other order with the os string.
        // This prefix is reused by all three number formats below.
        if (rol.isEntrega()) {
            rolPrefix = mContext.getResources().getString(R.string.rol);
        } else
            rolPrefix = mContext.getString(R.string.os);

        if (!StrUtil.isNullOrEmpty(rol.getNumOsGr())) {
            osGrPrefix = mContext.getString(R.string.os).concat(" ").concat(rol.getNumOsGr());
        }

        if (!StrUtil.isNullOrEmpty(rol.getNumGr()))
            grPrefix = mContext.getString(R.string.gr).concat(rol.getNumGr());

        // Situation "A" prints the rol number. Finished deliveries print the OS number. Everything
        // else prints the OS number prefixed by the device code (TortavioUtil.getCodAp) with no
        // space in between. getSituacao must be non-null here.
        if (rol.isEntrega() && !rol.getSituacao().equals("A")) {
            desc = StrUtil.centerText(rolPrefix.concat(" ").concat(Integer.toString(rol.getNumOs())).concat(" ")
                    .concat(osGrPrefix), mWidth);
            text += desc;
            text += lineSeparator;
        } else if (rol.getSituacao().equals("A")) {
            desc = StrUtil.centerText(rolPrefix.concat(" ").concat(Integer.toString(rol.getNumRol())).concat(" ")
                    .concat(osGrPrefix), mWidth);
            text += desc;
            text += lineSeparator;
        } else {
            // In this branch grPrefix is appended directly after osGrPrefix, with no space between
            // the two references.
            desc = StrUtil.centerText(rolPrefix.concat(TortavioUtil.getCodAp(mContext))
                    .concat(Integer.toString(rol.getNumOs())).concat(" ").concat(osGrPrefix).concat(grPrefix), mWidth);
            text += desc;
            text += lineSeparator;
        }

        // Flags are tested in a fixed order. A new order wins over collection, collection over
        // stock, then a finished delivery, then situation A. When none match, only the number line
        // is returned.
        if (rol.isNovo()) {
            desc = mContext.getResources().getString(R.string.lancamento);
            text += desc;
            text += lineSeparator;
        } else if (rol.isColeta()) {
            desc = mContext.getResources().getString(R.string.coleta);
            text += desc;
            text += lineSeparator;
        } else if (rol.isEstoque()) {
            desc = mContext.getResources().getString(R.string.estoque);
            text += desc;
            text += lineSeparator;
        } else if (rol.isEntrega() && !rol.getSituacao().equals("A")) {
            desc = mContext.getResources().getString(R.string.entrega);
            text += desc;
            text += lineSeparator;
        } else if (rol.getSituacao().equals("A")) {
            desc = mContext.getResources().getString(R.string.alteracao);
            text += desc;
            text += lineSeparator;
        }

        return text;
    }

    /**
     * Returns the delivery-date line plus an asterisk rule. It returns an empty string when the
     * order has a package code and its price table name does not contain pac, because the first
     * branch of the if is an empty statement.
     */
    public String formatEntrega(Rol rol) {
        StringBuilder sb = new StringBuilder();
        String txt = null;

        if (rol.getCodPacote().length() > 0 && !rol.getTabelaPreco().contains("pac"))
            ;
        else {

            // A finished delivery (not situation A) shows the date it was actually delivered.
            // Anything else shows the forecast date.
            if (rol.isEntrega() && !rol.getSituacao().equals("A")) {
                txt = String.format(
                        "%s %s",
                        mContext.getString(R.string.entregue_em),
                        StrUtil.replaceNonASCII(DateUtil.toShortDate(rol.getDataEntregaRol(),
                                mContext.getString(R.string.pattern_short_date_weekday))));
            } else {
                // The forecast shows the hour only when the time part is not midnight. A date at
                // 00:00 uses the weekday-only pattern; one at 14:30 uses the hour-and-weekday
                // pattern.
                txt = String.format(
                        "%s %s",
                        mContext.getString(R.string.previsao_entrega),
                        StrUtil.replaceNonASCII(DateUtil.toShortDate(
                                rol.getDataEntrega(),
                                (DateUtil.toShortDate(rol.getDataEntrega(), "HH:mm").equals("00:00")) ? mContext
                                        .getString(R.string.pattern_short_date_weekday) : mContext
                                        .getString(R.string.pattern_short_date_hour_weekday))));
            }

            sb.append(StrUtil.centerText(txt, mWidth));
            sb.append(lineSeparator);
            sb.append(StringUtils.repeat("*", mWidth));
            sb.append(lineSeparator);
        }

        return sb.toString();
    }

    /**
     * Renders one block per printable item. Every store option is read once before the loop. Each
     * block starts with the quantity, the wrapped product name and a right-aligned price. Optional
     * detail lines follow in a fixed order: unit price, flexible type, price factor,
     * characteristic, colors, defects, location, services, observation, identification and brand.
     */
    public String formatItens(Rol rol) {
        boolean mostrarPrecos = OpcaoLancto.imprimeValores(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());
        boolean masterMostraCores = OpcaoLancto.imprimeCor(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());
        boolean masterMostraDefeito = OpcaoLancto.imprimeDefeito(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());
        boolean pedeMarcaAtiva = OpcaoLancto.pedeMarca(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());
        boolean pedeFatorPrecoAtivo = OpcaoLancto.pedeFatorPreco(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());
        boolean pedeCaracteristicaAtiva = OpcaoLancto.pedeCaracteristica(mContext, rol.getCodigoLoja(),
                rol.getCodigoFilial());
        boolean pedeTipoFlexivelAtiva = OpcaoLancto.pedeTipoFlexivel(mContext, rol.getCodigoLoja(),
                rol.getCodigoFilial());
        boolean mostraPrecoUnitario = new SysPrefs(mContext).getMostrarValorUnitario();
        // Seven columns are reserved for the price only when prices are printed. With prices
        // hidden, the name may use the full text width: 32 - 4 = 28 columns at the default width.
        int precoDigitos = (mostrarPrecos) ? 7 : 0;
        StringBuilder content = new StringBuilder();
        int larguraDisplay = mWidth;

        // Uses the default locale with exactly two decimals, so 12.5 prints as 12,50 under a
        // Brazilian Portuguese locale or as 12.50 under an English one.
        NumberFormat formatoValor = NumberFormat.getNumberInstance();
        formatoValor.setMaximumFractionDigits(2);
        formatoValor.setMinimumFractionDigits(2);

        // Items are visited in list order. A skipped item contributes nothing to the output, not
        // even a blank line.
        for (Item item : rol.getItens()) {
            // Em entregas parciais só saem as peças separadas; peças com status "R" nunca saem
            if (rol.getPosicao().equals("S/P")
                    && (item.getCadLocPec() == null || !item.getCadLocPec().getSituacao().equals("S"))
                    || item.getStatus().equals("R"))
                continue;
            StringBuilder row = new StringBuilder();
            // Serves as the left indent of every detail line: four columns, matching the
            // three-column quantity plus the space that follows it on the first line.
            int rightMargin = 4;

            String preco = formatoValor.format(item.getPrecoFinal());
            // Left-pads the price to precoDigitos columns, so 12,50 becomes two spaces plus 12,50.
            // With prices hidden the count is negative and repeat returns an empty string; the
            // price is not appended in that case anyway.
            preco = StringUtils.repeat(" ", precoDigitos - preco.length()) + preco;

            String qty = String.valueOf(item.getQuantidade());
            // Right-aligns the quantity in three columns, so 5 becomes two spaces plus 5. A
            // quantity of four or more digits gets no padding and makes the first row wider.
            qty = StringUtils.repeat(" ", 3 - qty.length()) + qty;

            String nomeProduto = "";

            // The name falls back in turn from the item's product, to its generic product, to the
            // raw product value. If all are missing, the name stays empty.
            if (item.getProduto(mContext) != null)
                nomeProduto = item.getProduto(mContext).getDescricao().trim();
            else {
                Produto produtoGenerico = item.getProdutoGenerico(mContext);
                if (produtoGenerico != null)
                    nomeProduto = produtoGenerico.getDescricao().trim();
                else if (item.getProdutoRaw() != null)
                    nomeProduto = item.getProdutoRaw();
            }

            // When the order contains a package, every item is printed under the package
            // description instead of its own product name.
            if (rol.contemPacote())
                nomeProduto = item.getPacote().getDescricao();

            // Wraps the name to the width left after the indent and the price column, which is 32
            // - 4 - 7 = 21 columns with prices shown.
            String[] nomeProdutoAr = StrUtil
                    .leftText(nomeProduto, (larguraDisplay - rightMargin - precoDigitos))
                    .split(lineSeparator);

            for (int i = 0; i < nomeProdutoAr.length; i++) {
                if (i == 0) {
                    row.append(qty);
                    row.append(" ");
                    row.append(nomeProdutoAr[i]);
                    if (mostrarPrecos) {
                        // Pads the first name line so the price ends at the right edge: quantity
                        // (3) + space (1) + name + padding + price (7) = 32. A 10-character name
                        // therefore gets 32 - 4 - 7 - 10 = 11 spaces.
                        int margemNomeProduto = larguraDisplay - rightMargin - precoDigitos
                                - nomeProdutoAr[i].length();
                        row.append(StringUtils.repeat(" ", margemNomeProduto));

                        row.append(preco);
                    }
                } else {
                    // Continuation lines of a long name are indented four columns, so they start
                    // under the first character of the name.
                    row.append(StringUtils.repeat(" ", 4));
                    row.append(nomeProdutoAr[i]);
                }

                row.append(lineSeparator);
            }

            // Optional unit-price line. It is toggled by a device preference (SysPrefs) rather
            // than by a store option, and prints as an indented detail line that starts with >.
            if (mostraPrecoUnitario) {
                row.append(ajustaTextoParaImpressao(
                        preparaLinhaDoTexto(
                                mContext.getString(R.string.valor_unitario)
                                        .concat(": ")
                                        .concat(formatoValor.format(item.getPrecoUnitario())), rightMargin,
                                precoDigitos), rightMargin, '>'));
            }

            List<Cor> cores = item.getCores();
            StringBuilder corSb = new StringBuilder();
            // Joins color descriptions in Title Case, separated by commas, and skips null entries.
            // A color of two or more words is dropped only when its first word is SEM and its
            // second is COR or DEFINICAO, all ignoring case. Placeholder entries such as Sem Cor
            // therefore never print.
            for (Cor cor : cores) {
                if (cor != null) {
                    if (cor.getDescricao().trim().contains(" ")) {
                        if (!cor.getDescricao().trim().split(" ")[0].equalsIgnoreCase("SEM")
                                || (!cor.getDescricao().trim().split(" ")[1].equalsIgnoreCase("COR") &&
                                        !cor.getDescricao().trim().split(" ")[1].equalsIgnoreCase("DEFINICAO"))) {
                            corSb.append(WordUtils.capitalizeFully(cor.getDescricao().trim()));
                            corSb.append(", ");
                        }
                    } else {
                        corSb.append(WordUtils.capitalizeFully(cor.getDescricao().trim()));
                        corSb.append(", ");
                    }
                }
            }
            // Removes the comma of the last separator but keeps its space. For example, Azul,
            // Verde, is 13 characters, and delete(11, 12) drops only the comma at index 11,
            // leaving Azul, Verde followed by a space. The length test skips an empty builder.
            if (corSb.length() > 3) {
                corSb.delete(corSb.length() - 2, corSb.length() - 1);
            }

            // Wrapped to the same text width as the name. The printing step further down skips the
            // whole list when its first wrapped line trims to empty.
            String[] coresArray = StrUtil
                    .leftText(corSb.toString(), (larguraDisplay - rightMargin - precoDigitos))
                    .split(lineSeparator);

            List<Defeito> defeitos = item.getDefeitos();
            StringBuilder defeitoSb = new StringBuilder();
            // Same joining as for colors, but a SEM entry is dropped when its second word equals
            // DEFEITO or DEFINICAO ignoring case, or contains DEF in upper case.
            for (Defeito defeito : defeitos) {
                if (defeito != null) {
                    if (defeito.getDescricao().trim().contains(" ")) {
                        if (!defeito.getDescricao().trim().split(" ")[0].equalsIgnoreCase("SEM")
                                || (!defeito.getDescricao().trim().split(" ")[1].equalsIgnoreCase("DEFEITO")
                                        && !defeito.getDescricao().trim().split(" ")[1].contains("DEF") && !defeito
                                        .getDescricao().trim().split(" ")[1].equalsIgnoreCase("DEFINICAO"))) {
                            defeitoSb.append(WordUtils.capitalizeFully(defeito.getDescricao().trim()));
                            defeitoSb.append(", ");
                        }
                    } else {
                        defeitoSb.append(WordUtils.capitalizeFully(defeito.getDescricao().trim()));
                        defeitoSb.append(", ");
                    }
                }
            }

            if (defeitoSb.length() > 3) {
                defeitoSb.delete(defeitoSb.length() - 2, defeitoSb.length() - 1);
            }
            String[] defeitosArray = StrUtil
                    .leftText(defeitoSb.toString(), (larguraDisplay - rightMargin - precoDigitos))
                    .split(lineSeparator);

            StringBuilder nomeCaracteristica = new StringBuilder();
            // Applies the same SEM filter as preparaLinhaDoTexto to each characteristic attached
            // to the item. A description such as Gola Alta is kept, while Sem Caracteristica is
            // dropped.
            for (Caracteristica caracteristica : item.getItemCaracteristica()) {
                if (caracteristica.getDescricao().trim().contains(" ")) {
                    if (!caracteristica.getDescricao().trim().split(" ")[0].equalsIgnoreCase("SEM")
                            || (!caracteristica.getDescricao().trim().split(" ")[1]
                                    .equalsIgnoreCase("CARACTERISTICA")
                                    && !caracteristica.getDescricao().trim().split(" ")[1]
                                            .contains("CARAC") && !caracteristica.getDescricao()
                                    .trim().split(" ")[1]
                                    .equalsIgnoreCase("DEFINICAO"))) {
                        nomeCaracteristica.append(WordUtils.capitalizeFully(caracteristica.getDescricao().trim()));
                        nomeCaracteristica.append(", ");
                    }
                } else {
                    nomeCaracteristica.append(WordUtils.capitalizeFully(caracteristica.getDescricao().trim()));
                    nomeCaracteristica.append(", ");
                }
            }

            if (nomeCaracteristica.length() > 3) {
                nomeCaracteristica.delete(nomeCaracteristica.length() - 2, nomeCaracteristica.length() - 1);
            }
            String[] caracteristicaArray = StrUtil.leftText(nomeCaracteristica.toString(),
                    larguraDisplay - rightMargin - precoDigitos)
                    .split(lineSeparator);

            // The flexible type is looked up per item, with its own DAO opened and closed around a
            // single carregar call. It prints only when a record exists and its description is
            // non-empty.
            if (pedeTipoFlexivelAtiva) {
                TipoFlexivelDAO dao = new TipoFlexivelDAO(mContext);
                TipoFlexivel tf = dao.carregar(item.getCodigoLoja(), item.getCodigoFilial(), item.getTipoFlexivel());
                dao.close();
                if (tf != null && !StrUtil.isNullOrEmpty(tf.getDescricao())) {
                    row.append(ajustaTextoParaImpressao(
                            preparaLinhaDoTexto(tf.getDescricao(), rightMargin, precoDigitos), rightMargin, '>'));
                }
            }

            List<FatorPreco> fatorPrecos = item.getItemFatorPreco();
            StringBuilder nomeFatorPreco = new StringBuilder();
            for (FatorPreco fatorPreco : fatorPrecos) {
                nomeFatorPreco.append(WordUtils.capitalizeFully(fatorPreco.getDescricao().trim()));
                nomeFatorPreco.append(", ");
            }

            if (nomeFatorPreco.length() > 3) {
                nomeFatorPreco.delete(nomeFatorPreco.length() - 2, nomeFatorPreco.length() - 1);
            }

            String[] fatorPrecoArray = StrUtil.leftText(nomeFatorPreco.toString(),
                    larguraDisplay - rightMargin - precoDigitos).split(lineSeparator);

            List<ServicoItem> servicos = item.getServicos();
            StringBuilder servicoSb = new StringBuilder();
            // Service descriptions are joined the same way as the other lists. A service whose
            // description is null is skipped, and getServico is called again for each description
            // read.
            for (ServicoItem servicoHashMap : servicos) {
                if (servicoHashMap.getServico(mContext).getDescricao() != null) {
                    servicoSb.append(WordUtils.capitalizeFully(servicoHashMap.getServico(mContext).getDescricao()
                            .trim()));
                    servicoSb.append(", ");
                }
            }

            if (servicoSb.length() > 3) {
                servicoSb.delete(servicoSb.length() - 2, servicoSb.length() - 1);
            }

            String[] servicoArray = StrUtil.leftText(servicoSb.toString(),
                    larguraDisplay - rightMargin - precoDigitos).split(lineSeparator);

            StringBuilder observacaoSb = new StringBuilder();
            // The observation is a single value but goes through the same join-and-trim step. The
            // added comma is removed again, so one trailing space remains.
            if (!item.getObservacao().trim().equals("")) {
                observacaoSb.append(WordUtils.capitalizeFully(item.getObservacao().trim()));
                observacaoSb.append(", ");
            }

            if (observacaoSb.length() > 3) {
                observacaoSb.delete(observacaoSb.length() - 2, observacaoSb.length() - 1);
            }

            String[] observacaoArray = StrUtil.leftText(observacaoSb.toString(),
                    larguraDisplay - rightMargin - precoDigitos).split(lineSeparator);

            StringBuilder identificacaoSb = new StringBuilder();
            if (!item.getIdentificacao().trim().equals("")) {
                identificacaoSb.append(WordUtils.capitalizeFully(item.getIdentificacao().trim()));
                identificacaoSb.append(", ");
            }

            if (identificacaoSb.length() > 3) {
                identificacaoSb.delete(identificacaoSb.length() - 2, identificacaoSb.length() - 1);
            }

            String[] identificacaoArray = StrUtil.leftText(identificacaoSb.toString(),
                    larguraDisplay - rightMargin - precoDigitos).split(lineSeparator);

            // Starts as a one-element empty array, so ajustaTextoParaImpressao prints nothing when
            // the brand option is on but no brand record or description is found.
            String[] marcaProdutoAr = { "" };
            if (pedeMarcaAtiva) {
                MarcaDAO marcaDAO = new MarcaDAO(mContext);
                Marca marcaProduto = marcaDAO.carregar(item.getCodigoLoja(), item.getCodigoFilial(), item.getMarca());
                marcaDAO.close();
                if (marcaProduto != null && !StrUtil.isNullOrEmpty(marcaProduto.getDescricao())) {
                    marcaProdutoAr = preparaLinhaDoTexto(marcaProduto.getDescricao(), rightMargin,
                            precoDigitos);
                }
            }
            // The price factor is loaded by store, branch, the item's price table and its factor
            // code. It is appended right away, which puts it before colors and defects.
            if (pedeFatorPrecoAtivo) {
                FatorPrecoDAO fatorPrecoDAO = new FatorPrecoDAO(mContext);
                FatorPreco fatorPreco = fatorPrecoDAO.carregar(item.getCodigoLoja(), item.getCodigoFilial(),
                        item.getTabelaPreco(), item.getFatorPreco());
                fatorPrecoDAO.close();

                if (fatorPreco != null && !StrUtil.isNullOrEmpty(fatorPreco.getDescricao())) {
                    row.append(ajustaTextoParaImpressao(
                            preparaLinhaDoTexto(fatorPreco.getDescricao(), rightMargin, precoDigitos),
                            rightMargin, '>'));
                }
            }
            if (pedeCaracteristicaAtiva) {
                CaracteristicaDAO caracteristicaDAO = new CaracteristicaDAO(mContext);
                Caracteristica caracteristica = caracteristicaDAO.carregar(item.getCodigoLoja(),
                        item.getCodigoFilial(), item.getCaracteristica());
                caracteristicaDAO.close();

                if (caracteristica != null && !StrUtil.isNullOrEmpty(caracteristica.getDescricao())) {
                    row.append(ajustaTextoParaImpressao(
                            preparaLinhaDoTexto(caracteristica.getDescricao(), rightMargin, precoDigitos),
                            rightMargin, '>'));
                }
            }

            /*
             * ADICIONA SEQUENCIALMENTE À LINHA OS IDENTIFICADORES E DESCRITIVOS DOS ARRAYS, INCLUINDO CUIDADOS DE
             * STRING FORMAT E MARGENS
             */
            if (masterMostraCores && !(coresArray[0].trim().equals(""))) {
                // The first wrapped line starts with three spaces and >, and later lines with four
                // spaces, so all text starts at the fifth column. Colors print only when the store
                // option allows it and at least one color passed the SEM filter.
                for (int i = 0; i < coresArray.length; i++) {
                    if (i == 0) {
                        row.append(StringUtils.repeat(" ", 3));
                        row.append('>');
                    } else {
                        row.append(StringUtils.repeat(" ", rightMargin));
                    }

                    row.append(coresArray[i]);
                    row.append(lineSeparator);
                }
            }
            // Defects follow the same layout and are gated by the store's defect-printing option.
            if (masterMostraDefeito && !defeitosArray[0].trim().equals("")) {
                for (int i = 0; i < defeitosArray.length; i++) {
                    if (i == 0) {
                        row.append(StringUtils.repeat(" ", 3));
                        row.append('>');
                    } else {
                        row.append(StringUtils.repeat(" ", rightMargin));
                    }

                    row.append(defeitosArray[i]);
                    row.append(lineSeparator);
                }
            }
            // When the item has a location code, a Local line naming that code is printed as a
            // detail line.
            if (!StrUtil.isNullOrEmpty(item.getcodLoc())) {
                row.append(ajustaTextoParaImpressao(
                        preparaLinhaDoTexto(mContext.getString(R.string.local) + " " + item.getcodLoc(), rightMargin,
                                precoDigitos),
                        rightMargin, '>'));
            }

            if (!servicoArray[0].trim().equals("")) {
                for (int i = 0; i < servicoArray.length; i++) {
                    if (i == 0) {
                        row.append(StringUtils.repeat(" ", 3));
                        row.append('>');
                    } else {
                        row.append(StringUtils.repeat(" ", rightMargin));
                    }

                    row.append(servicoArray[i]);
                    row.append(lineSeparator);
                }
            }

            if (!observacaoArray[0].trim().equals("")) {
                for (int i = 0; i < observacaoArray.length; i++) {
                    if (i == 0) {
                        row.append(StringUtils.repeat(" ", 3));
                        row.append('>');
                    } else {
                        row.append(StringUtils.repeat(" ", rightMargin));
                    }

                    row.append(observacaoArray[i]);
                    row.append(lineSeparator);
                }
            }

            // The identification label is written again before every wrapped line of the
            // identification text, not only before the first.
            if (!identificacaoArray[0].trim().equals("")) {
                for (int i = 0; i < identificacaoArray.length; i++) {
                    if (i == 0) {
                        row.append(StringUtils.repeat(" ", 3));
                        row.append('>');
                    } else {
                        row.append(StringUtils.repeat(" ", rightMargin));
                    }
                    row.append(mContext.getString(R.string.identificacao));
                    row.append(" ");
                    row.append(identificacaoArray[i]);
                    row.append(lineSeparator);
                }
            }

            // The brand lines were prepared earlier but are appended last, after identification.
            if (pedeMarcaAtiva) {
                row.append(ajustaTextoParaImpressao(marcaProdutoAr, rightMargin, '>'));
            }

            if (row.indexOf(",") >= 0) {
                row.replace(row.lastIndexOf(","), row.lastIndexOf(","), "");
            }
            content.append(row);
        }

        return content.toString();
    }

    /**
     * Turns wrapped lines into indented detail lines. The first line gets rightMargin - 1 spaces
     * plus the separator, which is three spaces and > for a margin of 4. Later lines get
     * rightMargin spaces, and every line ends in lineSeparator. An empty builder is returned when
     * the first line trims to empty, and the array must have at least one element.
     */
    private StringBuilder ajustaTextoParaImpressao(String[] array, int rightMargin, char separador) {
        StringBuilder row = new StringBuilder();
        int i = 0;

        if (!array[0].trim().equals("")) {

            for (i = 0; i < array.length; i++) {
                if (i == 0) {
                    row.append(StringUtils.repeat(" ", rightMargin - 1));
                    row.append(separador);
                } else {
                    row.append(StringUtils.repeat(" ", rightMargin));
                }
                row.append(array[i]);
                row.append(lineSeparator);
            }
        }

        return row;
    }

    /**
     * Capitalizes one description, drops it when it is a SEM placeholder, removes its trailing
     * comma and wraps it to mWidth minus both margins. Callers pass the 4-column indent and the
     * price column as the margins, so the text wraps at 21 columns with prices shown and at 28
     * without.
     */
    private String[] preparaLinhaDoTexto(String text, int leftMargin, int rightMargin) {
        StringBuilder textSb = new StringBuilder();
        if (!text.trim().equals("")) {
            if (text.trim().contains(" ")) {
                // evitando que saiam coisas tipo "SEM CARACTERISTICAS"
                if (!text.trim().split(" ")[0].equalsIgnoreCase("SEM") ||
                        (!text.trim().split(" ")[1].equalsIgnoreCase("CARACTERISTICA") &&
                                !text.trim().split(" ")[1].contains("CARAC") &&
                                !text.trim().split(" ")[1].equalsIgnoreCase("DEFINICAO"))) {
                    textSb.append(WordUtils.capitalizeFully(text.trim()));
                    // Coloca uma vírgula e um espaço pra deixar as caracteristicas melhor
                    // separadas.
                    textSb.append(", ");
                }
            } else {
                textSb.append(WordUtils.capitalizeFully(text.trim()));
                textSb.append(", ");
            }
        }
        // A single description keeps one trailing space once its comma is removed: Gola, becomes
        // Gola followed by a space, because delete(4, 5) drops only the comma.
        if (textSb.length() > 3) {
            textSb.delete(textSb.length() - 2, textSb.length() - 1);
        }

        return StrUtil.leftText(textSb.toString(), mWidth - leftMargin - rightMargin).split(lineSeparator);
    }

    /**
     * Returns one line per order for a multi-order listing, with the number on the left and the
     * balance on the right. The balance is concatenated as a raw double, so 12.5 prints as R$
     * 12.5. With number 1234 the line gets 32 - 4 - 7 = 21 spaces of padding.
     */
    public String formatVariosRols(Rol rol) {
        String text;
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String numRol = String.valueOf(rol.getNumRol());
        String rigthPart = "R$ " + rol.getSaldo();

        String spaces = StringUtils.repeat(" ", mWidth - numRol.length() - rigthPart.length());

        text = numRol + spaces + rigthPart + lineSeparator;
        return text;
    }

    /**
     * Builds the totals block in this order: an optional partial-delivery total, the subtotal or
     * package balance, the discount, a rule, the total or package due date, payment lines with the
     * balance, an a_pagar banner when a balance remains, and the location. Some package branches
     * load PacotesDAO data and store it on the rol, so calling this method can change the rol.
     */
    public String formatTotais(Rol rol) {
        boolean mostrarDescLocal = OpcaoLancto.impDescLocal(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());

        StringBuilder textoTotais = new StringBuilder();
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String strLeft;
        String strRight;

        // For positions S/P and S/S, only items whose location record has situation S are counted
        // and summed. For example, items of 10.00 and 15.00 separated out of three give a count of
        // (2) and R$ 25.00, with the decimal mark of the default locale.
        if (rol.getPosicao().equals("S/P") || rol.getPosicao().equals("S/S")) {
            int totalPecas = 0;
            double valorTotal = 0;
            for (Item item : rol.getItens()) {
                if (item.getCadLocPec() != null
                        && item.getCadLocPec().getSituacao().equals("S")) {
                    totalPecas += 1;
                    valorTotal += item.getPrecoFinal();
                }
            }

            strLeft = mContext.getString(R.string.total_entrega) + "(" + String.valueOf(totalPecas) + "):";
            strRight = "R$ " + String.format("%.2f", valorTotal);

            textoTotais.append(strLeft);
            textoTotais.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
            textoTotais.append(strRight);
            textoTotais.append(lineSeparator);

        }

        String subtotal = mContext.getResources().getString(R.string.subtotal);
        strLeft = String.valueOf(rol.getTotalPecas());
        strRight = String.format("%.2f", rol.getValorTotal());

        // Runs before the subtotal branch reads getTotalPecas and getValorTotal, so those reads
        // see any values this call updates on the rol.
        rol.calculaTotalItens();

        // A price table whose name contains pac is treated as a package table. Instead of a
        // subtotal, the line shows the package balance still available, as a plain number without
        // R$.
        if (!rol.getTabelaPreco().contains("pac")) {
            strLeft = mContext.getResources().getString(R.string.subtotal) + "(" + String.valueOf(rol.getTotalPecas())
                    + "):";
            strRight = "R$ " + String.format("%.2f", rol.getValorTotal());
        } else {
            // Uses the balances already on the rol when either one is non-zero. Otherwise it loads
            // the first matching package for this client, stores that package's balance and
            // launched amount on the rol, and prints the difference; for example, 10 - 4 prints 6.
            // An empty package list makes get(0) throw.
            if (rol.getSaldoLancado() != 0 || rol.getSaldo() != 0) {
                strRight = String.valueOf(rol.getSaldoPacote() - rol.getSaldoLancado());
            } else {
                PacotesDAO pacDAO = new PacotesDAO(mContext);
                String codPacote = rol.getPacote(mContext).getCodigo();
                List<Pacote> pacotes = pacDAO.listarPacotesTbPreco(rol.getCodigoLoja(), rol.getCodigoFilial(),
                        codPacote, rol.getClienteRaw());
                pacDAO.close();
                Pacote pac = pacotes.get(0);
                int saldo = pac.getSaldoLancado();

                rol.setSaldoPacote(pac.getSaldo());
                rol.setSaldoLancado(saldo);
                strRight = String.valueOf(rol.getSaldoPacote() - rol.getSaldoLancado());
            }

            strLeft = "Saldo restante do pacote:";

        }

        textoTotais.append(strLeft);
        textoTotais.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoTotais.append(strRight);
        textoTotais.append(lineSeparator);

        // Coloca o desconto apenas se o rol não tiver pacote.
        if (rol.getCodPacote().length() <= 0) {
            if (rol.getValorDesconto() > 0) {
                String desc = "(-) " + mContext.getResources().getString(R.string.desconto) + ":";
                String descValor = "R$ " + String.format("%.2f", rol.getValorDesconto());
                textoTotais.append(desc);
                textoTotais.append(StringUtils.repeat(" ", mWidth - desc.length() - descValor.length()));
                textoTotais.append(descValor);
                textoTotais.append(lineSeparator);
            }
        }

        String traco = StringUtils.repeat("-", mWidth);
        textoTotais.append(traco);
        textoTotais.append(lineSeparator);

        String total = mContext.getResources().getString(R.string.total);
        String totalValor = String.format("%.2f", rol.getPrecoFinal());

        // A package table prints the package due date in place of the total. The date is loaded
        // from the first matching package only when the rol has no due date stored yet.
        if (!rol.getTabelaPreco().contains("pac")) {
            total = "(=) " + mContext.getResources().getString(R.string.total) + ":";
            totalValor = "R$ " + String.format("%.2f", rol.getPrecoFinal());
        } else {
            if (rol.getDataVencimentoPacote() == null) {
                PacotesDAO pacDAO = new PacotesDAO(mContext);
                String codPacote = rol.getPacote(mContext).getCodigo();
                List<Pacote> pacotes = pacDAO.listarPacotesTbPreco(rol.getCodigoLoja(), rol.getCodigoFilial(),
                        codPacote, rol.getClienteRaw());
                pacDAO.close();
                Pacote pac = pacotes.get(0);
                String data = pac.getVencimento();

                rol.setDataVencimentoPacote(data);

                totalValor = rol.getDataVencimentoPacote();
                total = "Data de vencimento:";
            } else {
                totalValor = rol.getDataVencimentoPacote();
                total = "Data de vencimento:";
            }

        }

        textoTotais.append(total);
        textoTotais.append(StringUtils.repeat(" ", mWidth - total.length() - totalValor.length()));
        textoTotais.append(totalValor);
        textoTotais.append(lineSeparator);

        // Payment lines appear only when something has been paid. Deliveries read the order's note
        // and other orders read the advance-payment note. Each parcel prints as (-) and its
        // description, plus - 3x for instalment types and - CR when marked as credit.
        if (rol.getValorPago(mContext) > 0) {
            Nota nota = null;
            FormaPagamentoDAO formaPagamentoDAO;
            FormaPagamento formaPagamento;

            if (rol.isEntrega()) {
                nota = rol.getNota(mContext);
            } else {
                nota = rol.getNotaAdiantamento(mContext);
            }

            if (nota != null) {
                strLeft = total;
                formaPagamentoDAO = new FormaPagamentoDAO(mContext);
                for (NotComp compEntregue : nota.getParcelas()) {
                    formaPagamento = formaPagamentoDAO.carregar(compEntregue.getCodigoLoja(),
                            compEntregue.getCodigoFilial(),
                            compEntregue.getFormaPagamentoRaw());

                    // When the payment type is not found, strLeft keeps its previous text. For the
                    // first parcel that text is the total label.
                    if (formaPagamento != null) {
                        strLeft = "(-) "
                                + WordUtils.capitalizeFully(formaPagamento.getDescricao().trim());
                        if (formaPagamento.isParcelamento()) {
                            strLeft = strLeft.concat(" - ").concat(String.valueOf(compEntregue.getQtdParcelas()))
                                    .concat("x");
                        }
                    }
                    if (compEntregue.getCredito().equals("S")) {
                        strLeft = strLeft.concat(" - ").concat("CR");
                    }
                    strRight = "R$ " + String.format("%.2f", compEntregue.getValor());
                    textoTotais.append(strLeft);
                    textoTotais.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
                    textoTotais.append(strRight);
                    textoTotais.append(lineSeparator);
                }
                formaPagamentoDAO.close();

                textoTotais.append(StringUtils.repeat("-", mWidth));
                textoTotais.append(lineSeparator);

                String saldo = "(=) " + mContext.getResources().getString(R.string.saldo) + ":";
                String saldoValor = "R$ " + String.format("%.2f", rol.getSaldo());
                textoTotais.append(saldo);
                textoTotais.append(StringUtils.repeat(" ", mWidth - saldo.length() - saldoValor.length()));
                textoTotais.append(saldoValor);
                textoTotais.append(lineSeparator);
            } else {
                // Without a note, a single unlabelled deduction line is printed. The 4 subtracted
                // from the padding is the width of the (-) prefix written before the spaces.
                String valorPago = "R$ " + String.format("%.2f", rol.getValorPago(mContext));
                String sinal = StringUtils.repeat(" ", mWidth - valorPago.length() - 4);
                textoTotais.append("(-) ");
                textoTotais.append(sinal);
                textoTotais.append(valorPago);
                textoTotais.append(lineSeparator);
                String traco2 = StringUtils.repeat("-", mWidth);
                textoTotais.append(traco2);
                textoTotais.append(lineSeparator);

                String saldo = "(=) " + mContext.getResources().getString(R.string.saldo) + ":";
                String saldoValor = "R$ " + String.format("%.2f", rol.getSaldo());
                textoTotais.append(saldo);
                textoTotais.append(StringUtils.repeat(" ", mWidth - saldo.length() - saldoValor.length()));
                textoTotais.append(saldoValor);
                textoTotais.append(lineSeparator);
            }
        }

        // Any remaining balance adds a rule and the a_pagar text, upper-cased in the default
        // locale and centered.
        if (rol.getSaldo() > 0) {
            textoTotais.append(StringUtils.repeat("-", mWidth));
            textoTotais.append(lineSeparator);
            textoTotais.append(StrUtil.centerText(
                    mContext.getResources().getString(R.string.a_pagar).toUpperCase(Locale.getDefault()), mWidth));
            textoTotais.append(lineSeparator);
        }

        textoTotais.append(StringUtils.repeat("*", mWidth));
        textoTotais.append(lineSeparator);

        // With the description option on, the line reads Local, a hyphen with two spaces after it,
        // and the location description. Otherwise it reads Local and the location code. Either way
        // the line is capitalized, centered and followed by an asterisk rule.
        if (!StrUtil.isNullOrEmpty(rol.getCodLoc())) {
            textoTotais.append(StrUtil.centerText(
                    (mostrarDescLocal) ?
                            StrUtil.replaceNonASCII(WordUtils.capitalizeFully(
                                    mContext.getString(R.string.local) + " -  " + rol.getDesLoc())) :
                            StrUtil.replaceNonASCII(WordUtils.capitalizeFully(
                                    mContext.getString(R.string.local) + " " + rol.getCodLoc())),

                    mWidth));

            textoTotais.append(lineSeparator);
            textoTotais.append(StringUtils.repeat("*", mWidth));
            textoTotais.append(lineSeparator);
        }

        return textoTotais.toString();
    }

    /**
     * Builds combined totals for several orders. Pieces, balances and discounts are summed over
     * every rol. calculaPrecoFinal runs on each rol before its balance is added to the total line.
     * Payment lines come only from the first rol's note. An empty list returns an empty string.
     */
    public String formatTotaisVariosRols(ArrayList<Rol> rols) {
        if (rols != null && rols.size() == 0)
            return ("");

        StringBuilder textoTotais = new StringBuilder();
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String strLeft;
        String strRight;

        Rol control = rols.get(0);

        int totalPecas = 0;
        double totalValor = 0;
        double totalDesconto = 0;
        double precoFinalWhenItWasALittleBoyAndWasntThisComplexYet = 0;
        double saldoNoCodigoAntigo = 0;
        // Two rols with balances 30.00 and 20.00 and discounts 5.00 and 0 give a subtotal line of
        // R$ 50.00 and a discount line of R$ 5.00.
        for (Rol rol : rols) {
            totalPecas += rol.getTotalPecas();
            totalValor += rol.getSaldo();
            totalDesconto += rol.getValorDesconto();

            rol.calculaPrecoFinal();
            precoFinalWhenItWasALittleBoyAndWasntThisComplexYet += rol.getSaldo();
        }

        strLeft = mContext.getResources().getString(R.string.subtotal) + "(" + String.valueOf(totalPecas) + "):";
        strRight = "R$ " + String.format("%.2f", totalValor);

        textoTotais.append(strLeft);
        textoTotais.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoTotais.append(strRight);
        textoTotais.append(lineSeparator);

        if (totalDesconto > 0) {
            String desc = "(-) " + mContext.getResources().getString(R.string.desconto) + ":";
            String descValor = "R$ " + String.format("%.2f", totalDesconto);
            textoTotais.append(desc);
            textoTotais.append(StringUtils.repeat(" ", mWidth - desc.length() - descValor.length()));
            textoTotais.append(descValor);
            textoTotais.append(lineSeparator);
        }

        String traco = StringUtils.repeat("-", mWidth);
        textoTotais.append(traco);
        textoTotais.append(lineSeparator);

        String total = "(=) " + mContext.getResources().getString(R.string.total) + ":";

        String totalValor2 = "R$ " + String.format("%.2f", precoFinalWhenItWasALittleBoyAndWasntThisComplexYet);
        textoTotais.append(total);
        textoTotais.append(StringUtils.repeat(" ", mWidth - total.length() - totalValor2.length()));
        textoTotais.append(totalValor2);
        textoTotais.append(lineSeparator);

        if (control.getValorPago(mContext) > 0) {
            Nota nota = null;
            FormaPagamentoDAO formaPagamentoDAO;
            FormaPagamento formaPagamento;
            // Starts as the total label, so a parcel whose payment type is not found prints under
            // that label, or under the label of the previous parcel.
            String formaPagamentoParcela = total;

            nota = control.getNota(mContext);

            if (nota != null) {
                formaPagamentoDAO = new FormaPagamentoDAO(mContext);
                for (NotComp compEntregue : nota.getParcelas()) {
                    formaPagamento = formaPagamentoDAO.carregar(compEntregue.getCodigoLoja(),
                            compEntregue.getCodigoFilial(),
                            compEntregue.getFormaPagamentoRaw());

                    if (formaPagamento != null) {
                        formaPagamentoParcela = "(-) "
                                + WordUtils.capitalizeFully(formaPagamento.getDescricao().trim());
                        if (formaPagamento.isParcelamento()) {
                            formaPagamentoParcela = formaPagamentoParcela.concat(" - ").concat(String
                                    .valueOf(compEntregue.getQtdParcelas()))
                                    .concat("x");
                        }
                    }
                    if (compEntregue.getCredito().equals("S")) {
                        formaPagamentoParcela = formaPagamentoParcela.concat(" - ").concat("CR");
                    }
                    String valorPago = "R$ " + String.format("%.2f", compEntregue.getValor());
                    textoTotais.append(formaPagamentoParcela);
                    textoTotais.append(StringUtils.repeat(" ", mWidth - formaPagamentoParcela.length()
                            - valorPago.length()));
                    textoTotais.append(valorPago);
                    textoTotais.append(lineSeparator);
                }
                formaPagamentoDAO.close();

                textoTotais.append(StringUtils.repeat("-", mWidth));
                textoTotais.append(lineSeparator);
            } else {
                String valorPago = "R$ " + String.format("%.2f", control.getValorPago(mContext));
                String sinal = StringUtils.repeat(" ", mWidth - valorPago.length() - 4);
                textoTotais.append("(-) ");
                textoTotais.append(sinal);
                textoTotais.append(valorPago);
                textoTotais.append(lineSeparator);
            }
        }

        String saldo = "(=) " + mContext.getResources().getString(R.string.saldo) + ":";
        String saldoValor2 = "R$ " + String.format("%.2f", saldoNoCodigoAntigo);
        textoTotais.append(saldo);
        textoTotais.append(StringUtils.repeat(" ", mWidth - saldo.length() - saldoValor2.length()));
        textoTotais.append(saldoValor2);
        textoTotais.append(lineSeparator);

        textoTotais.append(StringUtils.repeat("*", mWidth));
        textoTotais.append(lineSeparator);

        return textoTotais.toString();
    }

    /**
     * Locale.US only fixes how %d renders the piece count. The line is the total label, a colon,
     * the count and the lowercase pieces label.
     */
    public String formatSubtotal(Rol rol) {
        return String.format(Locale.US, "%s: %d %s", mContext.getString(R.string.total), rol.getQuantidadePecas(),
                mContext.getString(R.string.pecas_minusculo)) + lineSeparator;
    }

    /**
     * Builds the signature area: three blank lines, then a centered underline at 80% of the width.
     * At 32 columns that is 25 underscores, because 25.6 is truncated by the cast. The client's
     * name, company name and document follow below the line.
     */
    public String getFooter(Rol rol) {
        boolean mostraRgNome = OpcaoLancto.habilitaRgNome(mContext, rol.getCodigoLoja(), rol.getCodigoFilial());

        StringBuilder rodape = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            rodape.append(lineSeparator);
        }

        rodape.append(StrUtil.centerText(StringUtils.repeat("_", (int) (mWidth * 0.8)), mWidth));
        rodape.append(lineSeparator);

        rodape.append(StrUtil.centerText(
                StrUtil.replaceNonASCII(rol.getCliente(mContext).getNome()), mWidth));
        rodape.append(lineSeparator);

        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        // Uses the same PRIMARY-strength comparison as formatCliente, so the company name is left
        // out when it matches the client name apart from case and accents.
        if (collator.compare(rol.getCliente(mContext).getNome(), rol.getCliente(mContext).getRazaoSocial()) != 0) {
            if (!StrUtil.isNullOrEmpty(rol.getCliente(mContext).getRazaoSocial())) {
                rodape.append(StrUtil.centerText(
                        StrUtil.replaceNonASCII(rol.getCliente(mContext).getRazaoSocial()), mWidth));
                rodape.append(lineSeparator);
            }
        }
        // The document line has no separator of its own. The two separators after it end that line
        // and add one blank line; with no document, they give two blank lines.
        if (!StrUtil.isNullOrEmpty(rol.getCliente(mContext).getCpfcnpj())) {
            rodape.append(StrUtil.centerText(
                    StrUtil.replaceNonASCII(rol.getCliente(mContext).getCpfcnpj()
                            + (!StrUtil.isNullOrEmpty(rol.getCliente(mContext).getDigCli()) ? "-"
                                    + rol.getCliente(mContext).getDigCli() : "")),
                    mWidth));
        }

        rodape.append(lineSeparator);
        rodape.append(lineSeparator);

        // When the store option is on, the Nome: and RG: labels are printed, each followed by
        // three line breaks, leaving room to write by hand.
        if (mostraRgNome) {
            rodape.append("Nome:");
            rodape.append(lineSeparator);
            rodape.append(lineSeparator);
            rodape.append(lineSeparator);
            rodape.append("RG:");
            rodape.append(lineSeparator);
            rodape.append(lineSeparator);
            rodape.append(lineSeparator);
        }

        String footerText = String.format("%s: %s", mContext.getString(R.string.emitido_em),
                DateUtil.toShortDate(rol.getDataLancamento(), mContext.getString(R.string.pattern_short_date_time)));

        // With a seller code, the issue-date line is followed by an emitido_por line naming the
        // seller. The name comes from VendedorDAO, and the raw code is used when no record is
        // found.
        if (!StrUtil.isNullOrEmpty(rol.getVendedor())) {
            VendedorDAO vendedorDAO = new VendedorDAO(mContext);
            Vendedor vendedor = vendedorDAO.carregar(rol.getCodigoLoja(), rol.getCodigoFilial(), rol.getVendedor());
            vendedorDAO.close();
            String vendedorNome = rol.getVendedor();
            if (vendedor != null) {
                vendedorNome = vendedor.getNome();
            }

            rodape.append(StrUtil.centerText(footerText, mWidth));
            rodape.append(lineSeparator);
            footerText = mContext.getString(R.string.emitido_por).concat(vendedorNome);
            rodape.append(StrUtil.centerText(StrUtil.replaceNonASCII(footerText), mWidth));
        } else {
            rodape.append(StrUtil.centerText(footerText, mWidth));
        }

        // The block ends with four line breaks, while getDeliveryFooter ends with one.
        for (int i = 0; i < 4; i++) {
            rodape.append(lineSeparator);
        }

        return rodape.toString();
    }

    /**
     * Delivery version of the signature footer: underline, client name, a blank line, then issue
     * date and seller. The seller is looked up with the client's store and branch codes, because
     * the delivery supplies only the seller code.
     */
    public String getDeliveryFooter(Delivery delivery) {
        StringBuilder rodape = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            rodape.append(lineSeparator);
        }

        rodape.append(StrUtil.centerText(StringUtils.repeat("_", (int) (mWidth * 0.8)), mWidth));
        rodape.append(lineSeparator);

        rodape.append(StrUtil.centerText(
                StrUtil.replaceNonASCII(delivery.getCliente().getNome()), mWidth));
        rodape.append(lineSeparator);

        rodape.append(lineSeparator);
        String footerText = String.format("%s: %s", mContext.getString(R.string.emitido_em),
                DateUtil.toShortDate(delivery.getDataLancamento(),
                        mContext.getString(R.string.pattern_short_date_time)));

        if (!StrUtil.isNullOrEmpty(delivery.getVendedor())) {
            VendedorDAO vendedorDAO = new VendedorDAO(mContext);
            Vendedor vendedor = vendedorDAO.carregar(delivery.getCliente().getCodigoLoja(),
                    delivery.getCliente().getCodigoFilial(), delivery.getVendedor());
            vendedorDAO.close();
            String vendedorNome = delivery.getVendedor();
            if (vendedor != null) {
                vendedorNome = vendedor.getNome();
            }

            rodape.append(StrUtil.centerText(footerText, mWidth));
            rodape.append(lineSeparator);
            footerText = mContext.getString(R.string.emitido_por).concat(vendedorNome);
            rodape.append(StrUtil.centerText(StrUtil.replaceNonASCII(footerText), mWidth));
        } else {
            rodape.append(StrUtil.centerText(footerText, mWidth));
        }
        rodape.append(lineSeparator);

        return rodape.toString();
    }

    /**
     * Wraps the observation to the full width and closes it with an asterisk rule. The next two
     * methods do the same for the unit and the GR number.
     */
    public String formatMensagemObservacao(Rol rol) {
        return StrUtil.leftText(rol.getObservacao(), mWidth) + lineSeparator + StringUtils.repeat("*", mWidth)
                + lineSeparator;
    }

    public String formatUnidadeRol(Rol rol) {
        return StrUtil.leftText(rol.getUnidade(), mWidth) + lineSeparator + StringUtils.repeat("*", mWidth)
                + lineSeparator;
    }

    public String formatNumGr(Rol rol) {
        return StrUtil.leftText(rol.getNumGr(), mWidth) + lineSeparator + StringUtils.repeat("*", mWidth)
                + lineSeparator;
    }

    /**
     * Trims the configured store message and returns it wrapped to the full width, or an empty
     * string when nothing is configured. Callers can therefore append the result without checking
     * it. The next methods follow the same pattern.
     */
    public String formatMensagemSMS(String codigoLoja, String codigoFilial) {
        String text = OpcaoLancto.getMensagemSMS(mContext, codigoLoja, codigoFilial).trim();
        if (!StrUtil.isNullOrEmpty(text))
            return StrUtil.leftText(text, mWidth) + lineSeparator;
        else
            return "";
    }

    public String formatMensagemSMSExpress(String codigoLoja, String codigoFilial) {
        String text = OpcaoLancto.getMensagemSMSExpress(mContext, codigoLoja, codigoFilial).trim();
        if (!StrUtil.isNullOrEmpty(text))
            return StrUtil.leftText(text, mWidth) + lineSeparator;
        else
            return "";
    }

    public String formatMensagemFimDelivery(String codigoLoja, String codigoFilial) {
        String text = OpcaoLancto.getMensagemFimDelivery(mContext, codigoLoja, codigoFilial).trim();
        if (!StrUtil.isNullOrEmpty(text))
            return StrUtil.leftText(text, mWidth) + lineSeparator;
        else
            return "";
    }

    /**
     * Unlike the other messages, this text is centered instead of wrapped, preceded by a blank
     * line, and passed through replaceNonASCII after centering.
     */
    public String formatMensagemDeliveryExpress(String codigoLoja, String codigoFilial) {
        String text = OpcaoLancto.getMensagemDeliveryExpress(mContext, codigoLoja, codigoFilial).trim();
        if (!StrUtil.isNullOrEmpty(text))
            return lineSeparator + StrUtil.replaceNonASCII(StrUtil.centerText(text, mWidth)) + lineSeparator;
        else
            return "";
    }

    public String formatMensagemFimEntrega(String codigoLoja, String codigoFilial) {
        String text = OpcaoLancto.getMensagemFimEntrega(mContext, codigoLoja, codigoFilial).trim();
        if (!StrUtil.isNullOrEmpty(text))
            return StrUtil.leftText(text, mWidth) + lineSeparator;
        else
            return "";
    }

    /**
     * Collapses the entry-type description with limpaEspacos before ASCII replacement and
     * centering, then closes it with an asterisk rule.
     */
    public String formatTipoEntrada(TipoEntrada tipoEntrada) {
        return StrUtil.centerText(StrUtil.replaceNonASCII(StrUtil.limpaEspacos((tipoEntrada.getDescricao()))),
                mWidth) + lineSeparator + StringUtils.repeat("*", mWidth) + lineSeparator;
    }

    /**
     * Builds a one-day delivery forecast: a centered title and date, then three lines per order
     * (client and position, order number and launch date, value and piece count) separated by
     * dashes, and finally the issue time. data and each getDataLancamento must start with
     * yyyy-MM-dd, which is rearranged into dd/MM/yyyy by substring positions; shorter strings
     * throw.
     */
    public String formatPrevisaoEntrega(List<RolEntrega> rolEntregas, String data) {
        StringBuilder textoPrevisao = new StringBuilder();
        NumberFormat.getCurrencyInstance(Locale.getDefault());
        SysPrefs sysPrefs = new SysPrefs(mContext);

        String dataFormatada = data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4);

        int hMargin = 0;

        String titleText = "Previsoes de Entrega";
        // Centers by integer division. The 20-character title at 32 columns gets 6 spaces on each
        // side; an odd leftover column is dropped.
        hMargin = (mWidth - titleText.length()) / 2;
        textoPrevisao.append(lineSeparator);
        textoPrevisao.append(StringUtils.repeat(" ", hMargin));
        textoPrevisao.append(titleText);
        textoPrevisao.append(StringUtils.repeat(" ", hMargin));
        textoPrevisao.append(lineSeparator);

        titleText = dataFormatada;
        hMargin = (mWidth - titleText.length()) / 2;

        textoPrevisao.append(lineSeparator);
        textoPrevisao.append(StringUtils.repeat(" ", hMargin));
        textoPrevisao.append(titleText);
        textoPrevisao.append(StringUtils.repeat(" ", hMargin));
        textoPrevisao.append(lineSeparator);
        textoPrevisao.append(lineSeparator);

        textoPrevisao.append(StringUtils.repeat("*", mWidth));
        textoPrevisao.append(lineSeparator);
        for (RolEntrega rolEntrega : rolEntregas) {
            String lancamento = rolEntrega.getDataLancamento().substring(8, 10) + "/"
                    + rolEntrega.getDataLancamento().substring(5, 7) + "/"
                    + rolEntrega.getDataLancamento().substring(0, 4);
            textoPrevisao.append(rolEntrega.getNomeCliente());
            // Sem posição informada, imprime "P"
            textoPrevisao.append(StringUtils.repeat(" ", (mWidth - rolEntrega.getNomeCliente().length())
                    - ((!"".equals(rolEntrega.getPosicao())) ? rolEntrega.getPosicao() : "P").length()));
            textoPrevisao.append(((!"".equals(rolEntrega.getPosicao())) ? rolEntrega.getPosicao() : "P"));

            textoPrevisao.append(lineSeparator);
            // Each line of an entry puts one value on the left and one on the right, padded by the
            // width minus both lengths. A value pair wider than the line gets no padding at all.
            textoPrevisao.append(rolEntrega.getRol());
            textoPrevisao.append(StringUtils.repeat(" ",
                    (mWidth - String.valueOf(rolEntrega.getRol()).length()) - ("Lancamento: " + lancamento).length()));
            textoPrevisao.append("Lancamento: " + lancamento);

            textoPrevisao.append(lineSeparator);
            textoPrevisao.append("R$ " + String.format("%.2f", rolEntrega.getValorFinal()));
            textoPrevisao.append(StringUtils.repeat(" ", (mWidth -
                    ("R$ " + String.format("%.2f", rolEntrega.getValorFinal())).length()) -
                    ("Pecas: " + String.valueOf(rolEntrega.getTotalPecas())).length()));
            textoPrevisao.append(
                    "Pecas: " + rolEntrega.getTotalPecas());

            textoPrevisao.append(lineSeparator);
            textoPrevisao.append(StringUtils.repeat("-", mWidth));
            textoPrevisao.append(lineSeparator);
        }

        textoPrevisao.append(lineSeparator);
        textoPrevisao.append(StringUtils.repeat("*", mWidth));
        textoPrevisao.append(lineSeparator);
        textoPrevisao.append(lineSeparator);

        textoPrevisao.append(StrUtil.centerText(String.format(
                "%s: %s",
                mContext.getString(R.string.emitido_em),
                DateUtil.toShortDate(new Date(),
                        mContext.getString(R.string.pattern_short_date_time))), mWidth));
        textoPrevisao.append(lineSeparator);

        return textoPrevisao.toString();
    }

    /**
     * Builds the cash-closing report: device header, count and amount rows, a breakdown per
     * payment type, totals, the issue time, the branch name, and then the period and seller. A
     * date that fails to parse cuts the report short after the branch name.
     */
    public String formatFechamentoCaixa(FechamentoDeCaixa fechamentoDeCaixa, String mDataInicial, String mDataFinal,
            String mNomeVendedor) {
        StringBuilder textoFechamentoCaixa = new StringBuilder();
        NumberFormat.getCurrencyInstance(Locale.getDefault());

        String strCentralizada;
        String strRight;
        String strLeft;
        String espacamento;

        // CABEÇALHO
        SysPrefs sysPrefs = new SysPrefs(mContext);
        // The header identifies the device by its id and trimmed abbreviation, centered by integer
        // division just like the title in formatPrevisaoEntrega.
        strCentralizada = mContext.getString(R.string.aparelho).concat(": ").concat(sysPrefs.getDeviceId()).concat(" ")
                .concat(sysPrefs.getAbrevAp().trim());
        espacamento = StringUtils.repeat(" ", (mWidth - strCentralizada.length()) / 2);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(espacamento);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(espacamento);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        // Every row from here down is a label on the left and a value on the right, padded by
        // mWidth minus both lengths.
        strLeft = mContext.getString(R.string.quantidade_de_rols);
        strRight = fechamentoDeCaixa.getQuantidadeRols().toString();
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.quantidade_itens);
        strRight = fechamentoDeCaixa.getQuantidadeItens().toString();
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.rols_em_aberto);
        strRight = String.valueOf(fechamentoDeCaixa.getRolsEmAberto());
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.media_por_rol);
        strRight = "R$ " + String.format("%.2f", fechamentoDeCaixa.getPrecoMedio());
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.desconto_pagamento);
        strRight = "R$ " + String.format("%.2f", fechamentoDeCaixa.getDescontoEmPagamento());
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.desconto_rols);
        strRight = "R$ " + String.format("%.2f", fechamentoDeCaixa.getDescontoEmRols());
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.novos_clientes);
        strRight = fechamentoDeCaixa.getClientesNovos().toString();
        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = StringUtils.repeat("-", mWidth);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = StringUtils.repeat("-", mWidth);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = mContext.getString(R.string.pagamentos);
        espacamento = StringUtils.repeat(" ", (mWidth - strCentralizada.length()) / 2);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(espacamento);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(espacamento);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        List<Pagamentos> pagamentos = fechamentoDeCaixa.getPagamentos();
        FormaPagamentoDAO fpDAO = new FormaPagamentoDAO(mContext);
        List<FormaPagamento> formasPagamento = fpDAO.listar(fechamentoDeCaixa.getCodigoLoja(),
                fechamentoDeCaixa.getCodigoFilial());
        fpDAO.close();
        // For each payment type configured for the store, every component of every payment is
        // reloaded by its own codes and added when it equals the current type. The number of
        // lookups grows with the number of types times the number of components. Only the
        // configured types get a row.
        for (FormaPagamento fp : formasPagamento) {
            strLeft = fp.getDescricao();
            double valor = 0;
            fpDAO = new FormaPagamentoDAO(mContext);
            for (Pagamentos pagamento : pagamentos) {
                for (NotCompsDTO tb : pagamento.getNotComps()) {
                    FormaPagamento formaPagamento = fpDAO.carregar(tb.getCodigoLoja(), tb.getCodigoFilial(),
                            tb.getCodigoFormaPagamento());
                    if (formaPagamento != null) {
                        if (formaPagamento.getDescricao() != null) {
                            if (fp.equals(formaPagamento))
                                valor += tb.getValor();
                        }
                    }
                }
            }
            fpDAO.close();
            strRight = "R$ " + String.format("%.2f", valor);
            textoFechamentoCaixa.append(strLeft);
            textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
            textoFechamentoCaixa.append(strRight);
            textoFechamentoCaixa.append(lineSeparator);
        }

        textoFechamentoCaixa.append(lineSeparator);

        // Both totals come from the closing object itself, not from the per-type sums computed
        // above.
        strLeft = mContext.getString(R.string.total_pagamentos);
        strRight = "R$ " + String.format("%.2f", fechamentoDeCaixa.getTotalPagamentos());

        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strLeft = mContext.getString(R.string.valor_total_rols);
        strRight = "R$ " + String.format("%.2f", fechamentoDeCaixa.getValorTotalDosRols());

        textoFechamentoCaixa.append(strLeft);
        textoFechamentoCaixa.append(StringUtils.repeat(" ", mWidth - strLeft.length() - strRight.length()));
        textoFechamentoCaixa.append(strRight);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = StringUtils.repeat("-", mWidth);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = String.format(
                "%s: %s",
                mContext.getString(R.string.emitido_em),
                DateUtil.toShortDate(new Date(), mContext
                        .getString(R.string.pattern_short_date_time)));
        textoFechamentoCaixa.append(StrUtil.centerText(strCentralizada, mWidth));
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        strCentralizada = StringUtils.repeat("-", mWidth);
        textoFechamentoCaixa.append(strCentralizada);
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        // Este trecho busca o nome da filial e a concatena
        FilialDAO filialDAO = new FilialDAO(mContext);
        Filial filial = filialDAO.carregar(fechamentoDeCaixa.getCodigoLoja(), fechamentoDeCaixa.getCodigoFilial());
        filialDAO.close();
        String nomeFilial = filial.getNome();
        strCentralizada = String.format("%s", nomeFilial);
        textoFechamentoCaixa.append(StrUtil.centerText(strCentralizada, mWidth));
        textoFechamentoCaixa.append(lineSeparator);
        textoFechamentoCaixa.append(lineSeparator);

        // Aqui estão as datas
        @SuppressLint(("SimpleDateFormat")) SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date strDataInicial = null;
        Date strDataFinal = null;

        // Both dates are expected as yyyy-MM-dd HH:mm:ss and reprinted as dd/MM/yyyy HH:mm:ss. If
        // the start date fails, neither date nor the seller line prints. If only the end date
        // fails, the start date stays and the seller line is lost.
        try {
            strDataInicial = formato.parse(mDataInicial);
            strCentralizada = String.format("%s: %s",
                    "Data Inicio",
                    DateUtil.toShortDate(strDataInicial, "dd/MM/yyyy HH:mm:ss"));
            textoFechamentoCaixa.append(StrUtil.centerText(strCentralizada, mWidth));
            textoFechamentoCaixa.append(lineSeparator);
            strDataFinal = formato.parse(mDataFinal);
            strCentralizada = String.format("%s: %s",
                    "Data Final",
                    DateUtil.toShortDate(strDataFinal, "dd/MM/yyyy HH:mm:ss"));
            textoFechamentoCaixa.append(StrUtil.centerText(strCentralizada, mWidth));
            textoFechamentoCaixa.append(lineSeparator);

            // The seller line prints only when a name is passed, and its label comes from
            // GlobalVariables.vendedor.
            if (mNomeVendedor != null) {
                strCentralizada = String.format("%s: %s",
                        GlobalVariables.vendedor,
                        mNomeVendedor);
                textoFechamentoCaixa.append(StrUtil.centerText(strCentralizada, mWidth));
                textoFechamentoCaixa.append(lineSeparator);
            }

            // Fim das Datas

        } catch (ParseException e) {}

        return textoFechamentoCaixa.toString();
    }

    /**
     * Builds an open-orders statement for one client: the client block from formatCliente, a
     * four-column header, one line per open order, a total of their balances and, when set, the
     * minimum billing.
     */
    public String formatRolsEmAberto(ClientePendencias clientePendencias, Cliente cliente) {
        StringBuilder sb = new StringBuilder();
        NumberFormat.getCurrencyInstance(Locale.getDefault());

        int espacamentoCol1 = 4;
        int espacamentoCol2 = 11;
        int espacamentoCol3 = 7;
        int espacamentoCol4 = 5;
        // The columns take 4 + 11 + 7 + 5 = 27 characters. At 32 columns the 5 left over are split
        // by integer division into header gaps of 1. Math.round receives an int that has already
        // been truncated.
        int espacamentoRestante = (mWidth - espacamentoCol1 - espacamentoCol2 - espacamentoCol3 - espacamentoCol4);
        int espacamentoMin;
        Double total = 0.0;
        if (espacamentoRestante > 0) {
            espacamentoMin = Math.round(espacamentoRestante / 3);
        } else {
            espacamentoMin = 0;
        }

        sb.append(formatCliente(cliente));
        sb.append("Rols");
        sb.append(StringUtils.repeat(" ", espacamentoMin));
        sb.append("Preço Final");
        sb.append(StringUtils.repeat(" ", espacamentoMin));
        sb.append("Posição");
        sb.append(StringUtils.repeat(" ", espacamentoMin));
        sb.append("Saldo");
        sb.append(lineSeparator);
        sb.append(lineSeparator);
        for (RolsEmAberto rolEmAberto : clientePendencias.getRolsEmAberto()) {

            String rolNumero = rolEmAberto.getNumRol().toString();
            String precoFinal = "R$ " + String.format("%.2f", rolEmAberto.getPrecoFinal());
            String posicao = rolEmAberto.getPosicao();
            String saldo = "R$ " + String.format("%.2f", rolEmAberto.getSaldo());

            sb.append(rolNumero);
            // Number and price share the first 15 columns, with the price right-aligned: 123 and
            // R$ 45,00 (8 characters) get 4 spaces. The position is right-aligned in 7 columns and
            // the balance in 11.
            sb.append(StringUtils.repeat(" ", espacamentoCol1 + espacamentoCol2 - rolNumero.length() - precoFinal
                    .length()));
            sb.append(precoFinal);

            sb.append(StringUtils.repeat(" ", espacamentoCol3 - posicao.length()));
            sb.append(posicao);

            sb.append(StringUtils.repeat(" ", espacamentoCol2 - saldo.length()));
            sb.append(saldo);

            sb.append(lineSeparator);

            // The total sums only balances, not final prices, so fully paid orders add nothing to
            // it.
            total += rolEmAberto.getSaldo();
        }
        sb.append(StringUtils.repeat("-", mWidth));
        sb.append(lineSeparator);
        String totalString = "R$ " + String.format("%.2f", total);
        sb.append("Total");
        // The 5 and 20 subtracted are the lengths of Total and of the minimum-billing label
        // including its trailing space.
        sb.append(StringUtils.repeat(" ", mWidth - 5 - totalString.length()));
        sb.append("R$ " + String.format("%.2f", total));
        sb.append(lineSeparator);
        if (clientePendencias.getFaturamentoMinimo() > 0.00) {
            String fatMin = "R$ " + String.format("%.2f", clientePendencias.getFaturamentoMinimo());
            sb.append("Faturamento Minimo: ");
            sb.append(StringUtils.repeat(" ", mWidth - 20 - fatMin.length()));
            sb.append(fatMin);
            sb.append(lineSeparator);
        }
        sb.append(StringUtils.repeat("-", mWidth));
        sb.append(lineSeparator);
        return sb.toString();
    }

    /**
     * Builds the observation and pickup block for a delivery. The observation label and the
     * observation text are wrapped separately and joined by a colon and a space. The pickup date
     * and hour follow on a centered line between asterisk rules.
     */
    public String formatDelivery(Delivery delivery) {
        String text;

        text = lineSeparator;

        text += StrUtil.leftText(mContext.getString(R.string.observacao), mWidth) + ": "
                + StrUtil.leftText(delivery.getObservacao(), mWidth) + lineSeparator;
        text += StringUtils.repeat("*", mWidth) + lineSeparator;


        text += StrUtil.centerText(
                mContext.getString(R.string.retirada).concat(": ").concat(delivery.getDataDeRetirada()).concat(" as ")
                        .concat(delivery.getHoraDeRetirada()), mWidth) + lineSeparator;
        text += StrUtil.leftText(StringUtils.repeat("*", mWidth), mWidth) + lineSeparator;

        return text;
    }

    /**
     * Builds a centered OS line from the prefix, device code and OS number with no spaces between
     * them, followed by the coleta label. Unlike formatRolInfo, the label has no trailing line
     * separator.
     */
    public String formatDeliveryInfo(Delivery delivery) {
        String text = "";
        String desc = "";
        String rolPrefix = "";

        rolPrefix = mContext.getString(R.string.os);

        SysPrefs sysPrefs = new SysPrefs(mContext);

        desc = StrUtil.centerText(
                rolPrefix.concat(TortavioUtil.getCodAp(mContext)).concat(Integer.toString(delivery.getNumOS()))
                        .concat(" ").concat(""),
                mWidth);

        text += desc;
        text += lineSeparator;
        // TIPO DA OS
        text += mContext.getResources().getString(R.string.coleta);
        return text;
    }
}
