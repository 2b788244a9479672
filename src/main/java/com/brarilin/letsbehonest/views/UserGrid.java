/*
 * Lays out players as a centred grid of avatar tiles. drawGrid() clears the table, chooses a
 * column count from the number of players, and fills new TableRows left to right, starting a new
 * row whenever the count is reached. Each tile comes from player_vote_item. It optionally shows
 * the short name and loads the avatar image through Picasso with a rounding transform. A tap on
 * the avatar is passed to the UserGridCallback given to the two-argument constructor; grids built
 * with the other constructors have no callback, so taps do nothing.
 */
package com.brarilin.letsbehonest.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.data.User;
import com.brarilin.letsbehonest.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserGrid extends TableLayout
{
  private static final int DEFAULT_COLUMN_NUM = 3;

  /**
   * One static params object is shared by every row this grid creates, and by every UserGrid
   * instance.
   */
  private static TableRow.LayoutParams ROW_PARAMS =
    new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
      TableRow.LayoutParams.WRAP_CONTENT);
  Context context;
  LayoutInflater inflater;
  List<User> users;
  UserGridCallback callback;

  public UserGrid(Context context)
  {
    super(context);
    init(context);
  }

  public UserGrid(Context context, UserGridCallback callback)
  {
    super(context);
    this.callback = callback;
    init(context);
  }

  public UserGrid(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  void init(Context context)
  {
    this.context = context;
    this.users = new ArrayList<>();
    inflater = LayoutInflater.from(context);
    setTableLayoutParams();
  }

  void setTableLayoutParams()
  {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
      LayoutParams.WRAP_CONTENT);

    params.gravity = Gravity.CENTER;

    setLayoutParams(params);
    setGravity(Gravity.CENTER);
    setPadding(10, 10, 10, 10);
  }

  TableRow getTableRow()
  {
    TableRow tableRow = new TableRow(context);
    tableRow.setLayoutParams(ROW_PARAMS);
    tableRow.setGravity(Gravity.CENTER);
    return tableRow;
  }

  /**
   * Removes all previous rows first, so calling this again redraws the grid instead of appending
   * to it; an empty list leaves the table empty.
   */
  public void drawGrid(List<User> users, boolean showNames)
  {
    int columnNo = 0;
    TableRow row = null;

    removeAllViews();

    for (final User userModel : users)
    {
      // Wrapping columnNo back to 0 is what triggers a new row below. With 5 players and 3
      // columns, the rows hold 3 and 2 tiles.
      if (columnNo == getColumnNum(users.size()))
      {
        columnNo = 0;
      }

      boolean firstItemInRow = columnNo == 0;

      if (firstItemInRow)
      {
        row = getTableRow();
        addView(row);
      }

      row.addView(getUserView(userModel, showNames));

      columnNo++;

    }

    invalidate();
  }

  View getUserView(final User user, boolean showNames)
  {
    final View userView = inflateView();
    TextView txtUsername = (TextView) userView.findViewById(R.id.txtUsername);
    CircularImageView imgUserAvatar = (CircularImageView) userView.findViewById(R.id.imgUserAvatar);

    // A null entry still takes up a tile, with the name hidden and no click listener, which keeps
    // the grid's spacing.
    if (user == null)
    {
      txtUsername.setVisibility(INVISIBLE);
      return userView;
    }

    boolean hasUserAvatar = !TextUtils.isEmpty(user.getImage());

    // Without an image URL the avatar keeps whatever the layout supplies; with one, the default
    // icon is shown while it loads and if it fails.
    if (hasUserAvatar)
    {
      Picasso.with(context)
        .load(user.getImage())
        .placeholder(R.drawable.ic_user_default)
        .error(R.drawable.ic_user_default)
        .transform(new RoundTransform())
        .into(imgUserAvatar);
    }

    if (showNames)
    {
      txtUsername.setText(user.getShortName());
      FontUtils.setTypeface100(txtUsername);
    } else
    {
      txtUsername.setVisibility(INVISIBLE);
    }

    // The callback is checked at click time rather than when the tile is built.
    imgUserAvatar.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (callback != null)
        {
          callback.onUserClicked(user);
        }
      }
    });

    return userView;
  }

  private View inflateView()
  {
    return inflater.inflate(R.layout.player_vote_item, null);
  }

  /**
   * Up to 3 players share one row, 4 become 2×2, 7 or 10 and more use 4 columns, and every other
   * count uses 3. For example, 7 players give rows of 4 and 3.
   */
  private int getColumnNum(int numPlayers)
  {
    int columnNum = DEFAULT_COLUMN_NUM;

    // small groups fit in a single row
    if (numPlayers <= DEFAULT_COLUMN_NUM) return numPlayers;

    if (numPlayers == 4)
    {
      columnNum = 2;
    } else if (numPlayers == 7 || numPlayers >= 10)
    {
      columnNum = 4;
    }

    return columnNum;
  }

  public interface UserGridCallback
  {
    public void onUserClicked(User user);
  }
}
