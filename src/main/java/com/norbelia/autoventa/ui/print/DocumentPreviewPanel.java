/*
 * Shows a text report from the "text" intent extra as white preformatted text on a black WebView
 * page, and lets the user share it as a PDF. The share button and the options-menu item both
 * re-read that extra and pass it to generatePDF. generatePDF writes the file with iText and opens
 * a share chooser through the app's FileProvider. Page breaks are marked in the text by "< NEW
 * PAGE >": the preview draws them as horizontal rules, and the PDF turns them into new pages.
 */
package com.norbelia.autoventa.ui.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.norbelia.autoventa.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class DocumentPreviewPanel extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentpreview);
		WebView wbDocumento = (WebView) findViewById(R.id.preview_text);
		wbDocumento.loadDataWithBaseURL(null, getContentPage(), "text/html", "utf-8", null);
		final WebSettings webSettings = wbDocumento.getSettings();
        webSettings.setBuiltInZoomControls( true );
        webSettings.setSupportZoom( true );

		Button btn = (Button) findViewById(R.id.btnCompartir);

		btn.setOnClickListener(this);

	}
	
	/**
	 * The marker is swapped for a plain-text placeholder before Html.toHtml, because toHtml would
	 * escape its angle brackets. After escaping, the placeholder becomes a real hr tag, and any
	 * carriage-return entities left by the conversion are removed. The activity must have been
	 * started with extras holding "text", or this throws.
	 */
	private String getContentPage() {
		Bundle extras = getIntent().getExtras();
		return new StringBuffer("<html><head><style type=\"text/css\">")
				.append("body{background:#000000;line-height: 10px;}")
				.append("pre{font-size:12px;color:#FFFFFF;background:#000000}")
				.append("</style></head><body><pre>")
				.append(Html.toHtml(new SpannedString(extras.getString("text").replaceAll("\\< NEW PAGE \\>","*** hr ***"))).replaceAll("\\*\\*\\* hr \\*\\*\\*", "<hr>"))
				.append("</pre>")
				.append("</body></html>")
				.toString().replaceAll("&#13;", "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Id 100 is the value onOptionsItemSelected matches, so changing it here means changing
		// that case too.
		menu.add(0, 100, 100, "Compartir");

		return true;
	}
   @Override
    public void onClick(View v) {

       if (v.getId()== R.id.btnCompartir ){
           Bundle extras = getIntent().getExtras();

           generatePDF(extras.getString("text"));
       }
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Does the same as the share button: the PDF is built from the original text, markers
		// included.
		case 100:
			Bundle extras = getIntent().getExtras();
			generatePDF(extras.getString("text"));
			break;

		default:
			break;
		}
		return true;
	}
	
	protected void compartir(String content) {
		File folder = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		BufferedWriter writer = null;
		try {
			File f = new File(folder, "previsualizacion.txt");
			writer = new BufferedWriter(new FileWriter(f));
			writer.write(content.toString());
			writer.close();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));
			sendIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(this, getPackageName() + ".provider", f));
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(
					Intent.createChooser(sendIntent, getString(R.string.app_name)),
					100);

		} catch (IOException e) {
			Log.e("Preview", "Error", e);
		}
	}
	/**
	 * The text is split on carriage returns only, and each piece is added as one Courier 10
	 * phrase. A piece containing the marker adds nothing itself and starts a new page unless it is
	 * the last piece, so a trailing marker leaves no blank page. For "A\rB\r< NEW PAGE >\rC", the
	 * first page holds A and B and the second holds C.
	 */
	protected void generatePDF(String content) {
		File folder = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/Android/Data/");
		StringTokenizer strTknText;

		if (!folder.exists()) {
			Log.i("generatePDF","create path: " + folder);
			folder.mkdir();
		}else{
			Log.i("generatePDF","path: "+ folder +" exists!");
		}
		File f = new File(folder,"previsualizacion.pdf");
		Document document = new Document();
		// document.close runs inside the try, so the PDF is finished before try-with-resources
		// closes the stream. On any failure a toast shows and the method returns, so no chooser
		// opens.
		try (FileOutputStream salida = new FileOutputStream(f)) {
			PdfWriter.getInstance(document, salida);
			document.open();
			Font uFont = new Font(Font.FontFamily.COURIER, 10,
					Font.NORMAL);
			strTknText = new StringTokenizer(content, "\r");
			while (strTknText.hasMoreElements()) {
				String frase = strTknText.nextToken();
				if (frase.contains("< NEW PAGE >")) {
					Log.i("DocPre","Nueva página");
					if(strTknText.hasMoreElements())
						document.newPage();
				} else
					document.add(new Phrase(frase, uFont));
			}
			document.setPageSize(PageSize.A5);
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Error PDF " + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		// The receiving app gets read access to this content URI through the grant flag on the
		// chooser intent. getUriForFile throws if the provider's configured paths do not cover
		// this folder.
		Uri pdfUri = FileProvider.getUriForFile(
				this,
				getPackageName() + ".provider", f);

		startActivity(
				ShareCompat.IntentBuilder.from(this)
						.setType("application/pdf")
						.setStream(pdfUri)
						.setChooserTitle("Choose bar")
						.createChooserIntent()
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

	}
}
