/*
 * Gathers settings for a single-line text input dialog, and show builds and displays that dialog
 * on the UI thread. The dialog closes only through its buttons, and pressing either one passes the
 * entered text and the button label to native code through the pointer given to show. Setters must
 * run before show, because the UI-thread task reads the fields when it runs.
 */
package com.syvolor.dwarf.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syvolor.dwarf.DwarfActivity;

public class DwarfInputDialogBuilder
{
	private String				m_Title;
	private String				m_Message;
	private String				m_DefaultInput;
	private String				m_SubmitButtonText;
	private String				m_CancelButtonText;
	private boolean				m_bAutoText;
	/**
	 * Opaque handle from native code that is handed back on dismissal; zero means no callback is
	 * made.
	 */
	private int					m_NativePtr;
	private EditText			m_EditText;
	private AlertDialog.Builder	m_Builder;
	private DwarfActivity		m_Activity;

	public DwarfInputDialogBuilder( DwarfActivity activity )
	{
		m_Activity = activity;
	}

	private void onDismissed( String strText, String strButton )
	{
		if ( m_NativePtr != 0 )
		{
			// The button is identified by its label, not its role, so submit and cancel buttons
			// with equal labels can't be told apart.
			onDialogDismiss( m_NativePtr, strText, strButton );
		}
	}

	public void setTitle( String strTitle )
	{
		m_Title = strTitle;
	}

	public void setMessage( String strMessage )
	{
		m_Message = strMessage;
	}

	public void setDefaultInput( String strInput )
	{
		m_DefaultInput = strInput;
	}

	public void setSubmitButtonText( String strButtonText )
	{
		m_SubmitButtonText = strButtonText;
	}

	public void setCancelButtonText( String strButtonText )
	{
		m_CancelButtonText = strButtonText;
	}

	public void enableAutoText( boolean bEnable )
	{
		m_bAutoText = bEnable;
	}

	public void show( int nNativePtr )
	{
		m_NativePtr = nNativePtr;

		// Create the modal dialog box using a UI thread
		m_Activity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				m_Builder = new AlertDialog.Builder( m_Activity );
				m_EditText = new EditText( m_Activity );
				m_EditText.setSingleLine( true );
				// With auto text off, the EditText keeps its default input type.
				if ( m_bAutoText )
					m_EditText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT );
				m_EditText.setText( m_DefaultInput );
				m_Builder.setTitle( m_Title );
				m_Builder.setMessage( m_Message );
				m_Builder.setView( m_EditText );
				// Making the dialog non-cancelable, and having the key listener below consume the
				// back and search keys, leaves the buttons as the only way to close it.
				m_Builder.setCancelable( false );
				m_Builder.setOnKeyListener( new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey( DialogInterface dialog, int keyCode,
						KeyEvent event )
					{
						switch ( keyCode )
						{
							case KeyEvent.KEYCODE_BACK:
							case KeyEvent.KEYCODE_SEARCH:
								return true;
						}
						return false;
					}
				} );

				// Create submit button if text is assigned
				if ( m_SubmitButtonText.length() > 0 )
				{
					m_Builder.setPositiveButton( m_SubmitButtonText,
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int whichButton )
							{
								// The text is read when the button is clicked, so it holds what
								// the user typed.
								onDismissed( m_EditText.getText().toString(),
									m_SubmitButtonText );
							}
						} );
				}

				// Create cancel button if text is assigned
				if ( m_CancelButtonText.length() > 0 )
				{
					m_Builder.setNegativeButton( m_CancelButtonText,
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int whichButton )
							{
								onDismissed( m_EditText.getText().toString(),
									m_CancelButtonText );
							}
						} );
				}
				// Show the dialog.
				m_Builder.show();
			}
		} );
	}

	/**
	 * Declared native; its body is supplied through JNI.
	 */
	private native void onDialogDismiss( int nNativePtr, String strText, String strButton );
}
