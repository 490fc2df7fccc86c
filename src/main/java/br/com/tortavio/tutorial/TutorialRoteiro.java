/*
 * Runs the route-optimization walkthrough with a ShowcaseView over the activity held in context.
 * abrirTutorial builds the overlay with an introduction on the new-roll button and makes its own
 * OK button the overlay's end button, with this class as its listener. Each click of that button
 * is handled by onClick, which uses count to move to the next of six option controls. The seventh
 * click hides the overlay and tells SysPrefs to turn the route tutorial off.
 */
package br.com.tortavio.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class TutorialRoteiro implements View.OnClickListener {

    /**
     * Next step to show; advanced only by onClick, taking the values 0 to 6.
     */
    private int count = 0;
    /**
     * Must be an Activity, since the builder and every ViewTarget cast it.
     */
    private Context context;
    private ShowcaseView showcaseView;

    public TutorialRoteiro(Context context) {
        this.context = context;
    }

    public void abrirTutorial(){
        // 12 dp in pixels, truncated toward zero: density 3.0 gives 36, and density 1.5 gives 18.
        int dps = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
        // Puts the OK button in the bottom-right corner with that margin on every side.
        RelativeLayout.LayoutParams paramsBotao = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBotao.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBotao.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsBotao.setMargins(dps, dps, dps, dps);
        Button button = new Button(context);
        button.setLayoutParams(paramsBotao);
        button.setBackgroundResource(R.drawable.custom_button);
        button.setText(context.getString(R.string.ok));
        button.setTextColor(ContextCompat.getColor(context, R.color.white));
        TextPaint paintTexto = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintTexto.setTextSize(context.getResources().getDimension(R.dimen.text_showcaseview));
        paintTexto.setColor(ContextCompat.getColor(context, R.color.white));
        TextPaint paintTitulo = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintTitulo.setTextSize(context.getResources().getDimension(R.dimen.tittle_showcaseview));
        paintTitulo.setColor(ContextCompat.getColor(context, R.color.laranja));
        showcaseView = new ShowcaseView.Builder((Activity) context)
                .setTarget(new ViewTarget(R.id.btn_newRoll, (Activity) context))
                .setStyle(R.style.CustomShowcaseTheme)
                .withMaterialShowcase()
                .setContentText("\nBem-vindo ao tutorial de otimização de rotas.\n" +
                        "\nEssa função possibilita otimizar as entregas e coletas de acordo com sua necessidade.\n" +
                        "\n* Você tem um limite de 10 requisições diárias.")
                .setContentTextPaint(paintTexto)
                .setContentTitle("Otimização de Roteiro\n* Período de teste")
                .setContentTitlePaint(paintTitulo)
                .replaceEndButton(button)
                .build();
        // Clicks on the OK button, now the overlay's end button, drive onClick through the steps.
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Steps 0 to 5 retarget the overlay with animation to each option control and advance
        // count; step 6 ends the tutorial.
        switch (count) {
            case 0:
                showcaseView.setShowcase(new ViewTarget(R.id.check_proximo, (Activity) context), true);
                showcaseView.setContentTitle("Mais próximo");
                showcaseView.setContentText("\nOtimize seu roteiro \npelos endereços mais próximos...");
                count++;
                break;
            case 1:
                showcaseView.setShowcase(new ViewTarget(R.id.check_distante, (Activity) context), true);
                showcaseView.setContentTitle("Mais distante");
                showcaseView.setContentText("\n... ou pelos mais distantes.\n" +
                        "\nATENÇÃO: Esta opção consome 2 requisições por consulta!");
                count++;
                break;
            case 2:
                showcaseView.setShowcase(new ViewTarget(R.id.check_hora, (Activity) context), true);
                showcaseView.setContentTitle("Por horário");
                showcaseView.setContentText("\nOutra opção é ordenar seu roteiro pelos horários de entrega e delivery.");
                count++;
                break;
            case 3:
                showcaseView.setShowcase(new ViewTarget(R.id.txtDestino, (Activity) context), true);
                showcaseView.setContentTitle("Destino");
                showcaseView.setContentText("\nSelecione a filial de destino.");
                count++;
                break;
            case 4:
                showcaseView.setShowcase(new ViewTarget(R.id.check_completa, (Activity) context), true);
                showcaseView.setContentTitle("Lista Completa");
                showcaseView.setContentText("\nOtimize todos os rols pendentes.");
                count++;
                break;
            case 5:
                showcaseView.setShowcase(new ViewTarget(R.id.check_customizada, (Activity) context), true);
                showcaseView.setContentTitle("Lista Customizada");
                showcaseView.setContentText("\nSelecione os rols que você deseja ordenar.");
                count++;
                break;
            case 6:
                // count is not advanced here, so a further click would run this case again, hiding
                // the overlay and repeating the SysPrefs call.
                showcaseView.hide();
                SysPrefs sysPrefs = new SysPrefs(context);
                sysPrefs.desabilitarTutorialRoteiro();
                break;
        }
    }
}
