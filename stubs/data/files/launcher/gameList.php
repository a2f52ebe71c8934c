{"games": [
  {"name": "Tap Tiles", "url": "http://games.home-screen.example/tap-tiles/index.html"},
  {"name": "Block Stack", "url": "http://games.home-screen.example/block-stack/index.html"}
]}
