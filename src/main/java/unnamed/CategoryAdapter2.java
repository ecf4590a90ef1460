/*
 * Binds the drawer's categories to title rows. Each row's click calls MainActivity.openSection
 * with that category's type and title. The list is kept by reference, so its size at each call
 * sets the row count.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.rhymetime.R;
import com.syvinor.rhymetime.activities.MainActivity;

import java.util.ArrayList;

/** The drawer's category rows; a tap switches MainActivity to that section. */
public class CategoryAdapter2 extends RecyclerView.Adapter<CategoryAdapter2.ViewHolder> {
    private final MainActivity activity;
    private final ArrayList<Category> categories;

    public CategoryAdapter2(MainActivity activity, ArrayList<Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The category is captured when the row is bound. A recycled row gets a new listener for
        // its new category each time it is bound again.
        final Category category = categories.get(position);
        holder.title.setText(category.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSection(category.getType(), category.getTitle());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // Looks the title view up once per holder, so binding doesn't search the row again.
            title = (TextView) view.findViewById(R.id.category_title);
        }
    }
}
