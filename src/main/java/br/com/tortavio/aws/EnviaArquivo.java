/*
 * Uploads a local file to an S3 bucket through the AWS Mobile TransferUtility, getting credentials
 * from a Cognito identity pool. The constructor stores the target file name, store and branch
 * codes, the Android context and a transfer listener. Each enviaArquivo call builds a new
 * credentials provider, S3 client and TransferUtility, starts the upload under a key made from
 * those codes, and hands the listener to the returned observer.
 */
package br.com.tortavio.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class EnviaArquivo {

    private String mNomeArquivo;
    private String mCodigoLoja;
    private String mCodigoFilial;
    private Context mContext;
    private TransferListener mListener;

    /**
     * Interface fields are implicitly public static final, so these are fixed strings that can be
     * passed as the tipoArquivo folder segment of the upload key.
     */
    public static interface TipoFunc {
        String Defeitos = "Defeitos";
        String Assinaturas = "Assinaturas";
    }

    /**
     * Replaced on every enviaArquivo call, so it holds the utility from the latest upload and is
     * null before the first one.
     */
    public TransferUtility transferUtility;


    public EnviaArquivo(String nomeArquivo,  String codigoLoja, String codigoFilial, Context contexto, TransferListener listener) {
        this.mNomeArquivo = nomeArquivo;
        this.mCodigoLoja = codigoLoja;
        this.mCodigoFilial = codigoFilial;
        this.mContext = contexto;
        this.mListener = listener;
    }



    /**
     * Example key: loja "01", filial "02", tipo "Defeitos", nome "a.jpg" gives
     * "01/02/Defeitos/a.jpg". The name comes from the constructor, not from arquivo, so the stored
     * name can differ from the local file's name.
     */
    public void enviaArquivo(File arquivo, String tipoArquivo){
        CognitoCachingCredentialsProvider mCredentialsProvider ;
        AmazonS3 mS3;

        mCredentialsProvider = new CognitoCachingCredentialsProvider(
                mContext,
                "YOUR_COGNITO_IDENTITY_POOL_ID",
                Regions.US_EAST_1
        );

        mS3 = new AmazonS3Client( mCredentialsProvider );
        mS3.setRegion(Region.getRegion(Regions.US_EAST_1));

        transferUtility = new TransferUtility(mS3, mContext);
        TransferObserver observer = transferUtility.upload(
                "mobilav",
                mCodigoLoja + "/" + mCodigoFilial + "/" + tipoArquivo + "/" + mNomeArquivo,
                arquivo
        );
        // The observer belongs to this one transfer, so the listener gets state and progress for
        // this upload only.
        observer.setTransferListener(mListener);
    }



}
