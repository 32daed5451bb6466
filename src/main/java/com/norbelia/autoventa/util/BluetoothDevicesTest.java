package com.norbelia.autoventa.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelia.autoventa.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class BluetoothDevicesTest extends Activity {
	
	BluetoothAdapter adapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private BluetoothSocket mmSocket=null;
    private BluetoothDevice device=null;
    Button scan;
    Button on;
    Button send;
    Button discover;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int DISCOVERY_REQUEST = 2;
    /**
     * Client side of the connection: the remote device must be listening with this same UUID.
     */
    private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth);
		adapter=BluetoothAdapter.getDefaultAdapter();
		on=(Button)findViewById(R.id.bluetootOn);
		scan=(Button)findViewById(R.id.bluetoothScan);
		send=(Button)findViewById(R.id.bluetoothSend);
		discover=(Button)findViewById(R.id.bluetoothDiscoverable);

        // Create a Array adapter for the available devices
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        
        
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter( BluetoothDevice.ACTION_FOUND);
        // One receiver handles both discovery results and discovery end; onReceive tells them
        // apart by action.
        this.registerReceiver(mReceiver, filter );
        IntentFilter filter2 = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
        this.registerReceiver(mReceiver, filter2);
        
        


        final ListView pairedListView = (ListView) findViewById( R.id.paired_list);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter );
        Set<BluetoothDevice> bondedDevices = null;
        // Without an adapter an empty set stands in, so the scan handler's size check still works.
        if( adapter != null ) {
        	bondedDevices = adapter.getBondedDevices();
        } else {
        	bondedDevices = new TreeSet<BluetoothDevice>();
        }
        if (adapter==null)Toast.makeText(getApplicationContext(), "Bluetooth Adapter nulo", Toast.LENGTH_SHORT).show();
        on.setOnClickListener(
        		new View.OnClickListener() {
					public void onClick(View v) {
						if(adapter==null){
							Toast.makeText(getApplicationContext(), "Bluetooth no soportado", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							if (!adapter.isEnabled()) {
							    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
							}else{
								Toast.makeText(getApplicationContext(), "Bluetooth activo", Toast.LENGTH_SHORT).show();
							}
						}
					}});
        discover.setOnClickListener(
        		new View.OnClickListener() {
					public void onClick(View v) {
						Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
						startActivityForResult(discoverableIntent,DISCOVERY_REQUEST);
					}});
        final Set<BluetoothDevice> pairedDevices=bondedDevices;
        scan.setOnClickListener(
        		new View.OnClickListener() {
					public void onClick(View v) {
						if (pairedDevices.size() > 0) {
					            findViewById( R.id.title_paired_devices).setVisibility( View.VISIBLE ); 
					            for( BluetoothDevice device : pairedDevices ) {
					                mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
					            }
					        } else {
					            String noDevices = "No Devices Paired";
					            mPairedDevicesArrayAdapter.add( noDevices );
					        }
						pairedListView.setAdapter( mPairedDevicesArrayAdapter );
						pairedListView.setOnItemClickListener(mDeviceClickListener);
						// Discovery is started only when there is an adapter and it is not already
						// running; found devices then arrive through mReceiver.
						if( adapter != null && !BluetoothDevicesTest.this.adapter.isDiscovering() ) {
	                        Toast.makeText( getApplicationContext(), "devicename", Toast.LENGTH_LONG ).show();
	                        BluetoothDevicesTest.this.adapter.startDiscovery();
	                        ListView newDevicesList = (ListView) findViewById( R.id.list);
	                        newDevicesList.setAdapter( mNewDevicesArrayAdapter );
	                        newDevicesList.setOnItemClickListener(mDeviceClickListener);
	                    }
					}});
        }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both registrations go with the receiver.
		unregisterReceiver(mReceiver);
	}

	/** Shows the text from any thread, on the main one. */
	private void mostrar(final String texto){
		runOnUiThread(new Runnable(){
			public void run() {
				Toast.makeText( getApplicationContext(), texto, Toast.LENGTH_SHORT ).show();
			}});
	}
	
	private void sendMessage(String msg){
		
		mostrar( msg );
		OutputStream mmOutStream = null;
		try {
			mmOutStream=mmSocket.getOutputStream();
	        // The extra space reserves a last byte that is then set to 0 as end marker, e.g. "koi"
	        // is sent as the 4 bytes k, o, i, 0.
	        byte[] b=(msg+" ").getBytes();
	        b[b.length-1]=0;//marcar el final del mensaje
			mmOutStream.write(b);
		} catch (IOException e) {
		}
	}

	private String listenForMessage(){
		
		mostrar( "inListen" );
		// Messages are read in 1024-byte chunks.
		byte[] incoming=new byte[1024];//supongo un máximo de 1024
		 InputStream mmInStream= null;
		 String retorno="";
		try {
			mmInStream=mmSocket.getInputStream();
			int bytes=0;
			// A read waits for data; -1 means the peer has closed the stream.
			bytes=mmInStream.read(incoming);
			// Keeps reading while the chunk is full and does not end in the 0 marker; a shorter
			// chunk or one ending in 0 is taken as the last.
			while(bytes==1024&&incoming[1024-1]!=0){
				retorno=retorno+new String(incoming,0,bytes);
				bytes=mmInStream.read(incoming);
			}	
			// The last byte is dropped as the 0 end marker sent by the peer; an end of stream adds nothing.
			if(bytes>0)retorno=retorno+new String(incoming,0,--bytes);
			mostrar( retorno+"2" );
		} catch (IOException e1) {
		}
		return retorno;
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode){
    	// For DISCOVERY_REQUEST a positive result code means the user allowed
    	// discoverability.
    	case DISCOVERY_REQUEST:Toast.makeText(getApplicationContext(), "In Discovery", Toast.LENGTH_SHORT).show();
	    	if(resultCode>0){
	    		//create serversocket,make it available for connection
	    		//use server socket to accept incoming connections
	    		UUID uuid = UUID.fromString("a60f35f0-b93a-11de-8a39-08002009c666");
	    		try {
					 final BluetoothServerSocket btserver = adapter.listenUsingRfcommWithServiceRecord("bluetoothserver",uuid);
					
					//create new thread to avoid blocking
					Thread blueserver=new Thread(new Runnable(){			
						
						public void run() {	
							try {
							 btserver.accept();
							} catch (IOException e) {
								e.printStackTrace();
							}		
							}});		
						blueserver.start();
						
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
    	}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals( action )) {
               // Get the BluetoothDevice object from the Intent
            	findViewById( R.id.title_found_devices).setVisibility( View.VISIBLE );
               BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
               // If it's already paired, skip it, because it's been listed already
               if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                   mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
               }
            // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action )) {
                setProgressBarIndeterminateVisibility(false);
                setTitle( "Select Device" );
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = "No Devices";
                    mNewDevicesArrayAdapter.add( noDevices );
                }
                
            }
        }
    };
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick( AdapterView<?> av, View v, int position, long id ) {
            // Get the device MAC address, which is the last 17 chars in the View
        	String text=((TextView) v).getText().toString();
            // Rows are built as name + "\n" + address, and a MAC such as 00:11:22:33:44:55 is
            // exactly 17 characters, so the address is the row's tail. The "No Devices" rows have none.
            if( text.length() < 17 || !BluetoothAdapter.checkBluetoothAddress( text.substring(text.length()-17) ) ) return;
            String address = text.substring(text.length()-17);
            device = adapter.getRemoteDevice(address);
            Toast.makeText( getApplicationContext(), id+"Connecting", Toast.LENGTH_SHORT ).show();
            // The connect, send and read block, so they run on a thread of their own.
            new Thread(new Runnable(){ public void run() {
            try {
				mmSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
				// connect() blocks until the connection is made or fails; on failure the stack
				// trace is printed and nothing is sent.
				mmSocket.connect();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
            mostrar( address );
            sendMessage("koi");
            String message=listenForMessage();
            
            mostrar( message );
            }}).start();
        }
        
    };
}
