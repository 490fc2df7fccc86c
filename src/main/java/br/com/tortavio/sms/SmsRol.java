/*
 * Sends a rol code as an SMS through the platform's default SmsManager and reports the outcome to
 * the user with a long toast built from the given Context.
 */
package br.com.tortavio.sms;

import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

import br.com.tortavio.R;

public class SmsRol {

	private Context mContext;
	
	public SmsRol(Context context){
		mContext = context;
	}
	
	/**
	 * An empty number shows the not-found toast. A null number throws inside the try and, like any
	 * send failure, shows the failure toast.
	 */
	public void enviarRolSMS( String codigoRol, String celular ){

	    
		try {
		
			if(!celular.isEmpty()){
	
				SmsManager.getDefault().sendTextMessage(celular, null, codigoRol, null, null);
				Toast.makeText(mContext, R.string.sms_enviado, Toast.LENGTH_LONG).show();
			    
			} else {
				
				Toast.makeText(mContext, R.string.celular_nao_encontrado, Toast.LENGTH_LONG).show();
				
			}
			
		} catch (Exception e) {
			
			Toast.makeText(mContext, R.string.falha_envio_sms, Toast.LENGTH_LONG).show();
			e.printStackTrace();
	        
		}
		
        
	}
}
