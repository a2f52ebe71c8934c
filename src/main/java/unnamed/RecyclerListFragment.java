/*
 * Base fragment for a swipe-to-refresh RecyclerView list. onViewCreated finds both views in
 * fragment_recyler and attaches a ListAdapter2 and a ScrollListener, which forward the item count,
 * holder creation, binding and scroll events back to the fragment through weak references.
 * Subclasses supply the three abstract list methods and may override the layout manager, the
 * refresh switch and the empty refresh, scroll and click hooks.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;

import java.lang.ref.WeakReference;

public abstract class RecyclerListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds the runtime class name, so each subclass gets its own name here.
     */
    protected final String className = getClass().getName();
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_refresh);
        // When isRefreshEnabled returns false the pull gesture is disabled, but the listener is
        // still attached.
        refreshLayout.setEnabled(isRefreshEnabled());
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcc_recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        // The adapter is set here, so getItemCount2 and the binding hooks may be called as soon as
        // the list is laid out.
        recyclerView.setAdapter(new ListAdapter2(this));
        recyclerView.addOnScrollListener(new ScrollListener(this));
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater from, ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int getItemCount2();

    /**
     * Does nothing by default; a subclass that reloads must end the spinner itself with
     * refreshLayout.setRefreshing(false).
     */
    @Override
    public void onRefresh() {

    }

    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    protected void onItemClick(RecyclerView recyclerView, View view, int clickPosition, long id) {

    }

    /**
     * Before onViewCreated, or with no adapter set, this does nothing.
     */
    public void refreshList() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Private and returning false, so subclasses cannot handle long presses; the press is left
     * unconsumed, which lets the view still deliver a normal click when the finger lifts.
     */
    private boolean onItemLongClick(RecyclerView recyclerView, View view, int clickPosition,
                                    long id) {
        return false;
    }

    protected void bindClickListeners(final RecyclerView.ViewHolder holder, int viewType) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, so it reflects moves since binding;
                // it is RecyclerView.NO_POSITION (-1) while the item is being removed.
                onItemClick(recyclerView, view, holder.getAdapterPosition(), holder.getItemId());
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return onItemLongClick(recyclerView, view, holder.getAdapterPosition(), holder.getItemId());
            }
        });
    }

    /**
     * Bridges RecyclerView to the fragment's abstract methods; the WeakReference keeps the adapter
     * from holding the fragment in memory by itself.
     */
    public static class ListAdapter2 extends RecyclerView.Adapter {

        private WeakReference<RecyclerListFragment> owner;

        ListAdapter2(RecyclerListFragment owner) {
            this.owner = new WeakReference<RecyclerListFragment>(owner);
        }

        @Override
        public int getItemCount() {
            RecyclerListFragment recyclerListFragment = this.owner.get();
            // Reports 0 once the fragment has been collected, so the list shows as empty.
            return recyclerListFragment == null ? 0 : recyclerListFragment.getItemCount2();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerListFragment recyclerListFragment = this.owner.get();
            if (recyclerListFragment != null) {
                RecyclerView.ViewHolder holder = recyclerListFragment.createViewHolder(LayoutInflater.from(recyclerListFragment.getContext()), parent, viewType);
                // Click listeners are attached once per holder, when it is created, not on every
                // bind.
                recyclerListFragment.bindClickListeners(holder, viewType);
                return holder;
            } else {
                // Null is returned only when the fragment has already been collected.
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerListFragment recyclerListFragment = this.owner.get();
            if (recyclerListFragment != null) {
                recyclerListFragment.bindViewHolder(holder, position);
            }
        }
    }

    /**
     * Forwards scroll state changes and scroll deltas to the fragment's hooks while the fragment
     * is still reachable.
     */
    public static class ScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<RecyclerListFragment> owner;

        ScrollListener(RecyclerListFragment owner) {
            this.owner = new WeakReference<RecyclerListFragment>(owner);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerListFragment recyclerListFragment = this.owner.get();
            if (recyclerListFragment != null) {
                recyclerListFragment.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerListFragment recyclerListFragment = this.owner.get();
            if (recyclerListFragment != null) {
                recyclerListFragment.onScrolled(recyclerView, dx, dy);
            }
        }
    }
}
