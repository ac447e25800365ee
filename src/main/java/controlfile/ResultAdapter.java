/*
 * Shows a page's cards in a RecyclerView, one row each with a title and a subtitle that is hidden
 * when empty. setCards replaces the cards, addCard and addCards append to them, and clear and
 * release empty the list. A tap logs a statistics event built from the page name (setPage) and
 * openFrom, both read only at tap time. It then opens the card: analysis result cards open their
 * detail screen, and any other card opens its path in the running FileExplorerActivity.
 */
package controlfile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.manager.explorer.pop.app.analysis.AnalysisCtrl;
import com.manager.explorer.pop.app.analysis.AnalysisResultDetailActivity;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.velvatra.exfile.explorer.exmanager.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The result cards of a page, one row each with its title and summary. Tapping a card opens the
 * place it stands for; an analysis card opens its group's result screen.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.CardHolder> {
    private final Context context;
    private final List<BaseCard> cards = new ArrayList<BaseCard>();
    private String page;
    // where the page was opened from, reported with the clicks
    public String openFrom = "";

    public ResultAdapter(Context context) {
        this.context = context;
    }

    public void setCards(List<BaseCard> list) {
        cards.clear();
        cards.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Names the page the cards belong to; refresh redraws them at once.
     */
    public void setPage(String page, boolean refresh) {
        this.page = page;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void addCard(BaseCard card) {
        if (card == null) {
            return;
        }
        cards.add(card);
        // The new card was added at the end, so its position is size minus one; the third card
        // goes to position 2.
        notifyItemInserted(cards.size() - 1);
    }

    public void addCards(Object[] results) {
        // Entries that are not BaseCard are skipped, and the view is refreshed once after the
        // loop.
        for (Object o : results) {
            if (o instanceof BaseCard) {
                cards.add((BaseCard) o);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        cards.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the view, unlike clear.
     */
    public void release() {
        cards.clear();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.analysis_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final BaseCard card = cards.get(position);
        holder.title.setText(card.getDisplayTitle());
        String subtitle = card.getSubtitle();
        // A null or empty subtitle is set to GONE, so the row shrinks to its title.
        holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        holder.subtitle.setText(subtitle);
        // The listener is set again on each bind because holders are recycled, and it holds the
        // card bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCard(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    private void openCard(BaseCard card) {
        // The event is logged before the card opens; a JSONException is only printed, and the card
        // still opens.
        try {
            JSONObject json = new JSONObject();
            json.put("page", page);
            json.put("card", card.getDisplayTitle());
            json.put("from", openFrom);
            StatisticsManager.getInstance().logEvent("analysis_card_click", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Analysis result cards return here and never go through the explorer path below.
        if (card instanceof AnalysisCtrl.ResultCard) {
            AnalysisCtrl.ResultCard result = (AnalysisCtrl.ResultCard) card;
            AnalysisResultDetailActivity.open(context, result.getPath(), result.group, result.getType(),
                    result.getDisplayTitle());
            return;
        }
        FileExplorerActivity activity = FileExplorerActivity.getInstance();
        // If no explorer activity is open or the card has no path, the tap only logs the event.
        if (activity != null && card.getPath() != null) {
            activity.openPath(card.getPath());
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        CardHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.analysis_result_item_title);
            subtitle = (TextView) itemView.findViewById(R.id.analysis_result_item_subtitle);
        }
    }
}
