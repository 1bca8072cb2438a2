/*
 * Shows the help guide as a horizontal strip of nine bundled asset images and opens an AboutDialog
 * from the about button. Both the back button and the system back key finish the activity with a
 * slide-out transition.
 */
package cover.designer.maker.scopic.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.adapter.AboutAdapter;
import cover.designer.maker.scopic.customview.AboutDialog;
import cover.designer.maker.scopic.model.Label;
import cover.designer.maker.scopic.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener
{
    private AboutAdapter adapter;
    private List<Label> guides;

    /**
     * Initializes activity view
     *
     * @param savedInstanceState Bundle: the information with the view
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ImageView backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        ImageView aboutButton = findViewById(R.id.btnAbout);
        aboutButton.setOnClickListener(this);

        RecyclerView rvHelp = findViewById(R.id.rvGuide);
        // Horizontal and not reversed, so the guide pages run left to right in the order they are
        // added below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        rvHelp.setLayoutManager(layoutManager);

        guides = new ArrayList<>();
        guides.add(new Label("file:///android_asset/guide/1.jpg"));
        guides.add(new Label("file:///android_asset/guide/2.jpg"));
        guides.add(new Label("file:///android_asset/guide/3.jpg"));
        guides.add(new Label("file:///android_asset/guide/4.jpg"));
        guides.add(new Label("file:///android_asset/guide/5.jpg"));
        guides.add(new Label("file:///android_asset/guide/6.jpg"));
        guides.add(new Label("file:///android_asset/guide/7.jpg"));
        guides.add(new Label("file:///android_asset/guide/8.jpg"));
        guides.add(new Label("file:///android_asset/guide/9.jpg"));

        adapter = new AboutAdapter(this, guides);
        rvHelp.setAdapter(adapter);

        // On small screens the system bars are hidden once here; unlike the gallery, the clicks
        // here do not hide them again.
        if (StartActivity.smallScreen)
        {
            Utils.hideSystemUi(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnBack:
                goBack();
                break;

            case R.id.btnAbout:
                AboutDialog about = new AboutDialog(this);
                about.show();
                break;
        }
    }

    /**
     * Shared by the back button and the system back key, so both use the same exit animation.
     */
    private void goBack()
    {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        goBack();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
