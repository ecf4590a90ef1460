/*
 * Builds the launcher list from the catalogue's categories, leaving out types 104 and 105, and
 * opens MainActivity with the tapped category's type and title.
 */
package com.syvinor.rhymetime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvinor.rhymetime.R;

import java.util.ArrayList;

import unnamed.Category;
import unnamed.CategoryRepository;

/**
 * The launcher. Lists the section categories (all songs, pre-school, favourites, about); a tap
 * opens MainActivity on that section with the TYPE and TITLE extras.
 */
public class HomeAct extends AppCompatActivity {
    private final ArrayList<Category> sections = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ArrayList<String> titles = new ArrayList<>();
        for (Category category : CategoryRepository.getInstance().getCategories()) {
            // sections and titles are appended together, so a list position indexes both the shown
            // title and the category it stands for.
            if (category.getType() != 104 && category.getType() != 105) {
                sections.add(category);
                titles.add(category.getTitle());
            }
        }
        ListView list = (ListView) findViewById(R.id.home_categories);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeAct.this, MainActivity.class);
                // The nth row sends the nth kept category. For example, with category types 101,
                // 104 and 106, type 104 is dropped, so row 1 sends 106.
                intent.putExtra("TYPE", sections.get(position).getType());
                intent.putExtra("TITLE", sections.get(position).getTitle());
                startActivity(intent);
            }
        });
    }
}
