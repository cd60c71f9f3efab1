// Writes the Quran text of the npm package quran-json into the resources /bin/1.bin .. /bin/114.bin:
// UTF-8, one line a verse, in the line form <a name="V">ARABIC<br>ENGLISH that the MIDlet reads.
// Usage: node src/build/chapters.js OUTPUT_DIR
const fs = require('fs');
const path = require('path');
const chapters = path.join(path.dirname(require.resolve('quran-json/package.json')), 'dist', 'chapters');
const out = path.join(process.argv[2], 'bin');
fs.mkdirSync(out, { recursive: true });
for (let n = 1; n <= 114; n++) {
  const arabic = JSON.parse(fs.readFileSync(path.join(chapters, n + '.json'), 'utf8')).verses;
  const english = JSON.parse(fs.readFileSync(path.join(chapters, 'en', n + '.json'), 'utf8')).verses;
  const lines = arabic.map((verse, i) =>
    '<a name="' + verse.id + '">' + verse.text + '<br>' + english[i].translation + '\n');
  fs.writeFileSync(path.join(out, n + '.bin'), lines.join(''));
}
