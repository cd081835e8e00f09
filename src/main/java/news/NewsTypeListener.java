package news;

public interface NewsTypeListener {
    void onItemClick(int index);
}
