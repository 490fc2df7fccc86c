/*
 * Runs a step-by-step first-use walkthrough with a ShowcaseView laid over the activity held in
 * context. abrirTutorial builds the overlay on the new-entry button and adds an OK button whose
 * listener uses the shared count to move through up to eleven further targets, on the screen and
 * in the navigation drawer. The drawer steps open the drawer and point at rows of the
 * NavigationMenuView, which is the NavigationView's first child, placed through proximoItem. Both
 * the last step and the skip button, wired to this class's onClick, hide the overlay and tell
 * SysPrefs to turn the initial tutorial off.
 */
package br.com.tortavio.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import br.com.tortavio.R;
import br.com.tortavio.misc.SysPrefs;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class TutorialInicial extends AppCompatActivity implements View.OnClickListener {

    /**
     * Index of the next step for the OK button; starts at 0 and rises by one per step shown, so
     * step 0 moves the highlight from the first target to the second.
     */
    private int count = 0;
    /**
     * Must be an Activity: the builder and every ViewTarget cast it, so any other Context fails
     * with ClassCastException when abrirTutorial or a step runs.
     */
    private Context context;
    /**
     * Built by abrirTutorial and reused by every later click, so onClick and endTutorial need
     * abrirTutorial to have run first.
     */
    private ShowcaseView showcaseView;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    public TutorialInicial(Context context, NavigationView navigationView, DrawerLayout drawerLayout) {
        this.context = context;
        this.navigationView = navigationView;
        this.drawerLayout = drawerLayout;
    }

    public void abrirTutorial() {
        // Converts 12 dp to pixels by truncation: density 2.0 gives 24, and density 2.625 gives
        // 31.5 and so 31.
        int dps = Float.valueOf(context.getResources().getDisplayMetrics().density * 12).intValue();
        // Layout for the added OK button: at the bottom of the overlay, centred, with the 12 dp
        // margin on every side.
        RelativeLayout.LayoutParams paramsBotao = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBotao.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsBotao.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsBotao.setMargins(dps, dps, dps, dps);
        // Layout for the library's end button, moved to the bottom-left so it stays clear of the
        // centred OK button.
        RelativeLayout.LayoutParams paramsPosicao = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPosicao.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsPosicao.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsPosicao.setMargins(dps, dps, dps, dps);
        Button button = new Button(context);
        button.setLayoutParams(paramsBotao);
        button.setBackgroundResource(R.drawable.custom_button);
        button.setText(R.string.ok);
        button.setTextColor(ContextCompat.getColor(context, R.color.white));
        TextPaint paintTexto = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintTexto.setTextSize(context.getResources().getDimension(R.dimen.text_showcaseview));
        paintTexto.setColor(ContextCompat.getColor(context, R.color.white));
        TextPaint paintTitulo = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintTitulo.setTextSize(context.getResources().getDimension(R.dimen.tittle_showcaseview));
        paintTitulo.setColor(ContextCompat.getColor(context, R.color.laranja));
        showcaseView = new ShowcaseView.Builder((Activity) context)
                .setTarget(new ViewTarget(R.id.btn_novo, (Activity) context))
                .setStyle(R.style.CustomShowcaseTheme)
                .withMaterialShowcase()
                .setContentText("Novo lançamento de Rol")
                .setContentTextPaint(paintTexto)
                .setContentTitle("Novo")
                .setContentTitlePaint(paintTitulo)
                .replaceEndButton(R.layout.view_custom_button)
                .build();
        // The end button becomes "Pular" and its click goes to this class's onClick, which ends
        // the tutorial from any step.
        showcaseView.setButtonText("Pular");
        showcaseView.overrideButtonClick(this);
        showcaseView.setButtonPosition(paramsPosicao);
        showcaseView.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer's menu list is looked up on each click, so row positions come from
                // the drawer's current layout.
                NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);

                // Each case retargets the overlay with animation, sets its title and text, and
                // bumps count so the next click shows the following step.
                switch (count) {
                    case 0:
                        showcaseView.setShowcase(new ViewTarget(android.R.id.button1, (Activity) context), true);
                        showcaseView.setContentTitle("Conferência");
                        showcaseView.setContentText("Visualize as Entregas e Deliverys pendentes");
                        count++;
                        break;
                    case 1:
                        showcaseView.setShowcase(new ViewTarget(R.id.menu_drawerlayout, (Activity) context), true);
                        showcaseView.setContentTitle("Menu");
                        showcaseView.setContentText("Acesse o Menu Lateral");
                        count++;
                        break;
                    case 2:
                        // Opens the drawer before pointing at R.id.codigo and the menu rows that
                        // follow.
                        drawerLayout.openDrawer(GravityCompat.START);
                        showcaseView.setShowcase(new ViewTarget(R.id.codigo, (Activity) context), true);
                        showcaseView.setContentTitle("Registro");
                        showcaseView.setContentText("Verifique seu código de registro");
                        count++;
                        break;
                    case 3:
                        // Calling openDrawer again keeps the drawer open if it was closed after
                        // the previous step.
                        drawerLayout.openDrawer(GravityCompat.START);
                        // Menu rows are picked by position: child 1 here, then children 2 to 8 in
                        // the following steps; a missing child makes proximoItem return the
                        // origin.
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(1))), true);
                        showcaseView.setContentTitle("Sincronizar");
                        showcaseView.setContentText("Sincronize seu aparelho com os dados da sua loja");
                        count++;
                        break;
                    case 4:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(2))), true);
                        showcaseView.setContentTitle("Pacote");
                        showcaseView.setContentText("Compre pacotes");
                        count++;
                        break;
                    case 5:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(3))), true);
                        showcaseView.setContentTitle("Impressora");
                        showcaseView.setContentText("Configure sua Impressora Bluetooth");
                        count++;
                        break;
                    case 6:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(4))), true);
                        showcaseView.setContentTitle("Novo Cliente");
                        showcaseView.setContentText("Cadastre um novo cliente");
                        count++;
                        break;
                    case 7:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(5))), true);
                        showcaseView.setContentTitle("Alterar Cliente");
                        showcaseView.setContentText("Altera um cliente já cadastrado");
                        count++;
                        break;
                    case 8:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(6))), true);
                        showcaseView.setContentTitle("Reemissão");
                        showcaseView.setContentText("Emita novamente os rols de hoje");
                        count++;
                        break;
                    case 9:
                        showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(7))), true);
                        showcaseView.setContentTitle("Mapa");
                        showcaseView.setContentText("Veja suas Entregas e Deliveries no Mapa");
                        count++;
                        break;
                    case 10:
                        // The route-optimization row is shown only outside landscape; in landscape
                        // step 10 ends the tutorial directly, so count never reaches 11 there.
                        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            showcaseView.setShowcase(new PointTarget(proximoItem(navigationMenuView.getChildAt(8))), true);
                            showcaseView.setContentTitle("Otimização de Rotas");
                            showcaseView.setContentText("Otimize suas rotas ordenando conforme suas preferências");
                            count++;
                        } else {
                            endTutorial();
                        }
                        break;
                    case 11:
                        endTutorial();
                        break;
                }
            }
        });
    }

    /**
     * Shared ending for the final step: hides the overlay and records through SysPrefs that the
     * initial tutorial is done.
     */
    private void endTutorial() {
        showcaseView.hide();
        SysPrefs sysPrefs = new SysPrefs(context);
        sysPrefs.desabilitarTutorialInicial();
    }

    // Point at the left edge and vertical center of the given view, or the origin when there is no view
    public Point proximoItem(View view) {
        int posX = 0;
        int posY = 0;
        if (view != null) {
            posX = (int) view.getX();
            posY = (int) view.getY();
            // Example: a row at x 0, y 96 with height 48 yields the point (0, 120).
            posY += view.getHeight() / 2;
        }
        return new Point(posX, posY);
    }

    @Override
    public void onClick(View v) {
        // Skip handler for the end button; does the same as endTutorial whatever the value of
        // count.
        showcaseView.hide();
        SysPrefs sysPrefs = new SysPrefs(context);
        sysPrefs.desabilitarTutorialInicial();
    }
}
