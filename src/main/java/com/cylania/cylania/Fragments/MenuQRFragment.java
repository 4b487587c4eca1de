package com.cylania.cylania.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.cylania.cylania.DataStructure.PagoCashDBSQLite;
import com.cylania.cylania.R;

/*Clase que se le asigno la funcionalidad de cargar a un imageview la imagen seleccionada por el usuario que se
 * guarda en la base de datos*/
public class MenuQRFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PETICION_LECTURA = 102;
    private String mParam1;
    private String mParam2;
    private AppCompatActivity activity;
    private static final int PICK_IMAGE = 100;
    ImageView imagen;
    Uri imageUri;
    SQLiteDatabase db;
    Button subir;
    boolean permiso = false;

    public MenuQRFragment() {

    }

    public static Fragment newInstance(String param1, String param2) {
        MenuQRFragment fragment = new MenuQRFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /*Metodo cuyo proposito es crear un objeto de la clase PagoCashDBSQLite con los argumentos para interactuar con la base de datos*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The database is opened once per fragment creation and kept in db for cargarimagen and
        // onActivityResult, until onDestroy closes it.
        PagoCashDBSQLite basededatos = new PagoCashDBSQLite(getContext(),"bdpagocash",null, 1);
        db = basededatos.getWritableDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    /*Metodo cuyo proposito es inflar los componentes del fragmento y establecerles propiedades*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (AppCompatActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_menu_qr, container, false);
        activity.setTitle("Menu de opciones QR");
        subir = (Button) view.findViewById(R.id.button);
        imagen = (ImageView) view.findViewById(R.id.imageView);
        subir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        // Only the first view creation with permiso false takes this branch; the request is
        // asynchronous, so the answer may arrive after the wait.
        if(!permiso){
            solicitarpermiso();
            try {
                // Blocks the main thread for 4000 ms while the view is being built, and the
                // permission answer is not awaited here.
                Thread.sleep(4000);
                // Runs whether or not the permission was granted during the wait.
                cargarimagen();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }else{
            cargarimagen();
        }


        return view;
    }

    /*Metodo cuyo proposito es abrir la galeria para que el usuario elija la imagen del QR*/
    private void openGallery() {
        // Picks from the user's photos on shared storage; the result is saved as a content URI
        // string, not a file path.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, PICK_IMAGE);
    }

    /*Metodo cuyo proposito es solicitar los permisos para leer los archivos de almacenamiento donde se encuentra
    * el QR elegido por el usuario*/
    private void solicitarpermiso() {
        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    (AppCompatActivity) getContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE }, PETICION_LECTURA);
            Toast.makeText(getContext(), "Este permiso le permite ver el QR configurado", Toast.LENGTH_LONG).show();
        } else {
            permiso = true;
            // When the permission is already held, this loads the image and cargarimagen then runs
            // again after returning to onCreateView.
            cargarimagen();
        }
    }

    /* Metodo cuyo proposito es cargar la imagen del QR en un imageview*/
    private void cargarimagen(){
        // Reads every stored row; each non-empty one replaces the image set before it, so the last
        // row returned is the one left shown.
        Cursor c = db.rawQuery("select image from menuqr" ,  null );
        if (c.moveToFirst()) {
            do {
                String direccionImagen = c.getString(0);
                // Empty strings are skipped and the previous image stays; a null column value
                // would throw here.
                if(!direccionImagen.equals("")){
                    imagen.setImageURI(Uri.parse(direccionImagen));
                }
            } while(c.moveToNext());
        }
        c.close();
    }

    /*Metodo cuyo proposito es guardar la URL de la imagen del QR seleccionado por el usuario*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            imageUri = data.getData();
            String path = imageUri.getPath();
            imagen.setImageURI(imageUri);
            Log.e("Lo que llega", " Esto: " + imageUri);
            Log.e("Lo que cambia", " esto: " + path);
            try {

                // Each pick adds a new row and older rows are kept, so the table grows with every
                // selection.
                db.execSQL("INSERT INTO menuqr (image) values (?)", new Object[]{String.valueOf(imageUri)});

                Toast.makeText(getContext(), "Se ha guardado en la base de datos la dirección de la imagen, no la elimine del almacenamiento del dispositivo", Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
                e.printStackTrace();
                Log.i("Fallo", " error: " + e);
            }
        }
    }
}
