package com.galvador.gasdroid.Navbar;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvador.gasdroid.Auth.LoginAbstractActivity;
import com.galvador.gasdroid.R;

@SuppressWarnings("WeakerAccess")
public abstract class NavbarActivity extends LoginAbstractActivity
{
    private static boolean mNextColor = true;
    private TextView mNavbarTextView, mNavbarTextViewInfo;
    private LinearLayout mNavBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Pobranie głównego layoutu aktywności:
        setContentView(R.layout.navbar);

        // Pobranie kontenera...
        LinearLayout contentContainer = (LinearLayout)
                findViewById(R.id.content_container);

		//...i umieszczenie w nim głównego layoutu:
        View.inflate(this, getContentAreaLayoutId(), contentContainer);

        LinearLayout titlebar = (LinearLayout) findViewById(R.id.Navbar);
        titlebar.getBackground().setDither(true);
        //tworzenie uchwytu do menu tytułowego
        mNavbarTextView = (TextView) findViewById(R.id.navbarTextView);
        mNavbarTextViewInfo = (TextView) findViewById(R.id.navbarTextView1);
        mNavBar = (LinearLayout) findViewById(R.id.Navbar);
        mNavBar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                RefreshNavBar();
            }
        });
    }

    /**
     * Zwraca identyfikator layoutu z aktywności klasy pochodnej do wstawienia do kontenera.
     */
    protected abstract int getContentAreaLayoutId();

    @Override
    protected void onResume()
    {
        super.onResume();
        RefreshNavbarTextView();
    }

    /**
     * Metoda odpowiada za odświeżenie tytułu głównego ekranu.
     *
     */
    protected void RefreshNavbarTextView()
    {
        String nbs = getNavBarString();
        mNavbarTextView.setText(nbs);
        nbs = getNavBarInfoString();
        mNavbarTextViewInfo.setText(nbs);
    }

    protected void ChangeBackGroundColor()
    {
        //zmiana kolorów
        if (!mNextColor)
        {
            mNavBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient));
        }
        else
        {
            mNavBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_next));
        }
        mNextColor = !mNextColor;
    }

    /**
     * Metoda musi zwracać Stringa do wyświetlenia w menu (tytuł) - przeładowanie
     * mniej lub bardziej miłe dla oka użytkownika
     */
    protected abstract String getNavBarString();

    /**
     * Metoda musi zwracać Stringa do wyświetlenia w menu (informację) przeładowanie
     * mniej lub bardziej miłe dla oka użytkownika
     */
    protected abstract String getNavBarInfoString();

    /**
     * Metoda musi odświeżać pasek nawigacyjny
     *
     */
    public abstract void RefreshNavBar();

}
